/*
 * Chooses a vim host at random from an accumulated list of distinct hosts, ignoring the requested
 * size and type.
 */
package slice.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VimPlacementManager
{
	List<Host> slice0;
	Random generator;
	
	public VimPlacementManager()
	{
		slice0 = new ArrayList<Host>();
		generator = new Random(System.currentTimeMillis());
	}
	
	public int setHosts(List<Host> hosts)
	{
		// Accumulate them, if not already there
		for (Host h : hosts)
		{
			if (slice0.contains(h)) continue;
			slice0.add(h);
			System.err.println("VimPlacementManager: add host " + h);
		}
		return slice0.size();
	}
	public Host findHost(int sliceSize, String sliceType)
	{
		// Just choose one randomly for now
		int random = generator.nextInt(slice0.size());
		return slice0.get(random);
	}
}
