/*
 * Host pool contract: start and stop, host counts, vim host choice, two-phase allocate then
 * confirm or release by code, and free.
 */
package slice.resource;

import java.util.List;

public interface ResourceManager
{
	public boolean start();
	public boolean stop();
	public int countHosts();
	public int countFreeHosts();
	public int countUsedHosts();
	public HostPort getVimHost(int sliceSize, String type);
	public List<Host> allocate(int n) throws AllocationException;
	public int confirm(int code);
	public int release(int code);
	public int free(List<Host> allocation);
}
