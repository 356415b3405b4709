/*
 * Keeps an in-memory pool of hosts read from a JSON config and hands them out in two phases. start
 * parses the config and fills the lists, so it must run before any other method. allocate moves
 * hosts from the head of free into a pending entry keyed by that list's hashCode. confirm then
 * adds them to used, and release returns them to free. free later moves confirmed hosts from used
 * back to free.
 */
package slice.resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import us.monoid.json.JSONArray;
import us.monoid.json.JSONException;
import us.monoid.json.JSONObject;

public class IncoreResourceManager extends AbstractResourceManager implements ResourceManager
{
	/**
	 * Hosts eligible to run a slice's vim, kept apart from the allocatable pool.
	 */
	ArrayList<Host> slice0;
	ArrayList<Integer> slice0Ports;
	ArrayList<HostPort> usedSlice0;
	VimPlacementManager vimManager;
	
	ArrayList<Host> hosts;			// all hosts
	ArrayList<Host> used;				// hosts that have been allocated
	ArrayList<Host> free;				// hosts that are free
	/**
	 * Keyed by the hashCode of the host list that allocate returned, which is the code later
	 * passed to confirm or release.
	 */
	Map<Integer, ArrayList<Host>> allocating;	// allocations currently in progress

	String config = null;		// either config or jsConfig is set
	JSONObject jsConfig = null;
	
	public IncoreResourceManager()
	{
		// Default config: one local slice0 host on port 8888 and one local allocatable host.
		config = "{" + 
				 "\"slice0\":{\"hosts\":[\"localhost\"],\"ports\":[8888]},"+
				 "\"hosts\":[\"localhost\"]" + 
				 "}";
	}

	public IncoreResourceManager(String confVal) throws IOException
	{
		this.config = confVal;
	}
	
	public IncoreResourceManager(JSONObject confVal) throws IOException
	{
		jsConfig = confVal;
	}
	
	@Override
	public boolean start()
	{
		try
		{
			// A config string, when present, is parsed here and replaces any JSONObject passed in;
			// parse errors surface as JSONException and make start return false.
			if (config != null)
				jsConfig = new JSONObject(config);
			boolean processed = processConfig(jsConfig);
			if (! processed)
			{
				System.err.println("IncoreResourceManager config error: " + config);
				return false;
			}
		}
		catch (JSONException je)
		{
			System.err.println("IncoreResourceManager config error: " + config + " at " + je.getMessage());
			return false;
		}
		vimManager = new VimPlacementManager();
		vimManager.setHosts(slice0);
		// free list is initially all hosts
		free = new ArrayList<Host>();
		for (Host h: hosts)
			free.add(h);
		// both used and allocating lists are initially empty
		used = new ArrayList<Host>();
		allocating = new HashMap<Integer, ArrayList<Host>>();
		usedSlice0 = new ArrayList<HostPort>();
		System.out.println("slice0 = "	+ slice0);
		System.out.println("hosts = "	+ hosts);
		System.out.println("free = "	+ free);
		System.out.println("used = "	+ used);
		System.out.println("allocating = " + allocating);
		return true;
	}
	
	@Override
	public boolean stop()
	{
		return true;
	}
	
	@Override
	public int countHosts()
	{
		return hosts.size();
	}

	@Override
	public int countFreeHosts()
	{
		return free.size();
	}

	@Override
	public int countUsedHosts()
	{
		return used.size();
	}

	@Override
	public HostPort getVimHost(int sliceSize, String sliceType)
	{
		Host hs = vimManager.findHost(sliceSize, sliceType);
		// The port is always the first configured slice0 port, so ports must hold at least one
		// entry; the host is picked by vimManager.
		int port = slice0Ports.get(0);
		return new HostPort(hs, port);
	}

	
	@Override
	public synchronized List<Host> allocate(int n) throws AllocationException
	{
		ArrayList<Host> thisAllocation = new ArrayList<Host>();
		boolean acquired = false;
		try
		{
				// Waits up to 2000 ms on the inherited semaphore; a timeout, a shortage or any
				// other Throwable is rethrown as AllocationException, and the permit is released
				// only if it was taken.
				acquired = semaphore.tryAcquire(2000, TimeUnit.MILLISECONDS);
				if (! acquired) throw new TimeoutException("IncoreResourceManager:  no acquire after 2000 milliseconds");
					// Checked before any host is removed, so a shortage leaves free unchanged.
					if (n > free.size()) throw new AllocationException("Not enough hosts");
					for (int h=0; h < n; ++h)
					{
						// Takes hosts from the head of the list; e.g. free [a,b,c] with n=2 yields
						// [a,b] and leaves [c].
						Host use = free.remove(0);
						thisAllocation.add(use);
					}
					allocating.put(thisAllocation.hashCode(), thisAllocation);
		}
		catch (Throwable e)
		{
			System.out.println("IncoreResourceManager allocating = " + allocating);
			if (acquired)
				semaphore.release();
			throw new AllocationException(e.getMessage());
		}
		System.out.println("IncoreResourceManager allocating = " + allocating);
		semaphore.release();
		return thisAllocation;
	}

	@Override
	public synchronized int confirm(int code)
	{
		// The code must come from an allocate call not yet confirmed or released, since the
		// pending entry is dropped here.
		List<Host> alloc = allocating.get(code);
		allocating.remove(code);
		System.out.println("IncoreResourceManager allocating now = " + allocating);
		
		int n = alloc.size();
		for (int h=0; h < n; ++h)
		{
			Host use = alloc.get(h);
			// Hosts already left free during allocate, so confirming only records them as used;
			// the host count is returned.
			used.add(use);
		}
		return n;
	}

	@Override
	public synchronized int release(int code)
	{
		List<Host> alloc = allocating.get(code);
		allocating.remove(code);
		System.out.println("IncoreResourceManager allocating now = " + allocating);
		
		int n = alloc.size();
		for (int h=0; h < n; ++h)
		{
			Host use = alloc.get(h);
			free.add(use);
		}
		return n;
	}

	@Override
	public synchronized int free(List<Host> allocation)
	{
		System.out.println("IncoreResourceManager freeing = " + allocation);
		int n = allocation.size();
		for (int h=0; h < n; ++h)
		{
			Host use = allocation.get(h);
			used.remove(use);
			free.add(use);
		}
		return n;
	}

	protected boolean processConfig(JSONObject jsobj) throws JSONException
	{
		// Reads slice0.hosts, slice0.ports and the top-level hosts, replacing the lists; a missing
		// key raises JSONException, which start catches.
		JSONObject slice0Info = jsobj.getJSONObject("slice0");
		JSONArray slice0HArr = slice0Info.getJSONArray("hosts");
		slice0 = new ArrayList<Host>();
		for (int i=0; i<slice0HArr.length(); ++i)
		{
			slice0.add(new Host(slice0HArr.optString(i)));
		}
		JSONArray slice0PArr = slice0Info.getJSONArray("ports");
		slice0Ports = new ArrayList<Integer>();
		for (int i=0; i<slice0PArr.length(); ++i)
		{
			slice0Ports.add(slice0PArr.optInt(i));
		}
		
		JSONArray hostsArr = jsobj.getJSONArray("hosts");
		hosts = new ArrayList<Host>();
		for (int i=0; i<hostsArr.length(); ++i)
		{
			hosts.add(new Host(hostsArr.optString(i)));
		}
		return true;
	}

}
