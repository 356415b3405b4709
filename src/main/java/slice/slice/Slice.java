/*
 * Read-only view of a created slice: size, type, vim endpoint, allocated hosts, vim info and ID.
 */
package slice.slice;

import java.util.List;

import slice.resource.Host;
import slice.resource.HostPort;
import slice.vim.VimInfo;

public interface Slice
{
	public int getSize();
	public String getType();
	public HostPort getVimHost();
	public List<Host> getAllocation();
	public VimInfo getVimInfo();
	public int getID();

}
