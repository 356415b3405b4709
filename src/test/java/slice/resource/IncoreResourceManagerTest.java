/*
 * Unit-tests IncoreResourceManager with three hosts, a, b and c. An allocation reserves hosts and
 * is then either released, or confirmed and later freed. release and confirm identify the
 * allocation by the hashCode of its host list.
 */
package slice.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class IncoreResourceManagerTest
{
	IncoreResourceManager started() throws Exception
	{
		IncoreResourceManager rm = new IncoreResourceManager("{\"slice0\": {\"hosts\": [\"localhost\"], \"ports\": [8888]}, \"hosts\": [\"a\", \"b\", \"c\"]}");
		assertTrue(rm.start());
		return rm;
	}

	@Test
	public void unreadableConfigDoesNotStart() throws Exception
	{
		// Nesting slice0 and hosts under "spaces" leaves the top-level keys absent, so start is
		// expected to fail.
		assertFalse(new IncoreResourceManager("{\"spaces\": {\"slice0\": [\"localhost\"], \"hosts\": [\"localhost\"]}}").start());
	}

	@Test
	public void defaultConfigStartsWithOneHost()
	{
		IncoreResourceManager rm = new IncoreResourceManager();
		assertTrue(rm.start());
		assertEquals(1, rm.countHosts());
		// The no-argument constructor is expected to give one host, with the VIM host at
		// localhost:8888.
		assertEquals("localhost:8888", rm.getVimHost(1, "t").toString());
	}

	@Test
	public void releaseGivesHostsBack() throws Exception
	{
		IncoreResourceManager rm = started();
		List<Host> alloc = rm.allocate(2);
		assertEquals(1, rm.countFreeHosts());
		// release is expected to return the number of hosts it gave back, here 2.
		assertEquals(2, rm.release(alloc.hashCode()));
		assertEquals(3, rm.countFreeHosts());
		assertEquals(0, rm.countUsedHosts());
	}

	@Test
	public void confirmUsesHostsAndFreeReturnsThem() throws Exception
	{
		IncoreResourceManager rm = started();
		List<Host> alloc = rm.allocate(2);
		// Confirming turns the two reserved hosts into used ones.
		rm.confirm(alloc.hashCode());
		assertEquals(2, rm.countUsedHosts());
		assertEquals(1, rm.countFreeHosts());
		rm.free(alloc);
		assertEquals(0, rm.countUsedHosts());
		assertEquals(3, rm.countFreeHosts());
	}

	@Test
	public void failedAllocationThrowsAndKeepsHostsAndLock() throws Exception
	{
		IncoreResourceManager rm = started();
		// Asking for 4 of 3 hosts throws and takes none of them.
		assertThrows(AllocationException.class, () -> rm.allocate(4));
		assertEquals(3, rm.countFreeHosts());
		// The test holds the only permit itself; allocate must then throw and leave the permit
		// count at 0 with all three hosts still free.
		rm.semaphore.acquire();
		assertThrows(AllocationException.class, () -> rm.allocate(1));
		assertEquals(0, rm.semaphore.availablePermits());
		assertEquals(3, rm.countFreeHosts());
	}
}
