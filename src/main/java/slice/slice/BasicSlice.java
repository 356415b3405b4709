/*
 * Holds a created slice's size, type, vim host, allocated hosts and vim details, stamped with its
 * creation time; getID returns hashCode, which HashMapSliceStore uses as the key.
 */
package slice.slice;

import java.util.Date;
import java.util.List;

import slice.resource.Host;
import slice.resource.HostPort;
import slice.vim.VimInfo;

public class BasicSlice implements Slice
{
	Date creationTime;
	int size;
	String type;
	HostPort vimHost;
	List<Host> allocation;
	VimInfo vimInfo;
	
	public BasicSlice(int size, String type, HostPort vimHost, List<Host> alloc, VimInfo vimInfo)
	{
		this.creationTime = new Date();
		this.size = size;
		this.type = type;
		this.vimHost = vimHost;
		this.allocation = alloc;
		this.vimInfo = vimInfo;
	}
	@Override
	public int getSize() {return size;}

	@Override
	public String getType() {return type;}

	@Override
	public HostPort getVimHost() {return vimHost;}

	@Override
	public List<Host> getAllocation() {return allocation;}

	@Override
	public VimInfo getVimInfo() {return vimInfo;}
	
	@Override
	public int getID() {return hashCode();}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof BasicSlice)
		{
			BasicSlice otherBS = (BasicSlice)other;
			// Two slices are equal when their vimHost values are equal, whatever their size, type
			// or hosts.
			return this.vimHost.equals(otherBS.vimHost);
		}
		return false;
	}
	@Override
	public int hashCode()
	{
		// The sum may overflow; clearing the sign bit keeps the ID non-negative, e.g. a sum of -5
		// becomes 2147483643. Type and vimHost must be non-null.
		int val = size+type.hashCode()+vimHost.hashCode()+creationTime.hashCode();
		val = val & 0x7FFFFFFF;
		return val;
	}

	@Override
	public String toString()
	{
		return "type: "+type+" size: "+size+" addr: "+vimHost+" allocation: "+allocation;
	}

}
