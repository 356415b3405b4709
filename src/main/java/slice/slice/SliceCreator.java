/*
 * Builds a slice from a JSON request. It reserves hosts from the controller's resource manager,
 * picks a vim host, and asks VimFactory to instantiate the vim for the remote user. A successful
 * instantiation confirms the reservation and yields a BasicSlice; a null result releases the hosts
 * and returns null.
 */
package slice.slice;

import java.util.List;

import slice.SliceController;
import slice.resource.AllocationException;
import slice.resource.Host;
import slice.resource.HostPort;
import slice.resource.ResourceManager;
import slice.resource.UserManager;
import slice.vim.VimFactory;
import slice.vim.VimInfo;

import us.monoid.json.JSONObject;

public class SliceCreator
{
	SliceController controller;

	public SliceCreator(SliceController controller)
	{
		this.controller = controller;
	}

	public Slice create(JSONObject sliceRequest) throws IllegalArgumentException, AllocationException
	{
		ResourceManager resources = controller.getResourceManager();
		UserManager users = controller.getUserManager();
		// A missing size reads as 0 and is rejected below; the remote user is looked up before
		// that check.
		int sliceSize = sliceRequest.optInt("size");
		String sliceType = sliceRequest.optString("type");
		String remoteUser = users.findRemoteUser();
		
		if (sliceSize <= 0)
		{
			throw new IllegalArgumentException("Slice size must be > 0");
		}
		// This pre-check is separate from allocate, which checks the free list again and may still
		// throw AllocationException.
		if (resources.countFreeHosts() >= sliceSize)
		{
			// We have enough unallocated resources
			// Try creating the slice here
			System.err.println("SliceCreator: Have enough resources");
			System.err.println("SliceCreator: allocate " + sliceSize);
			List<Host> allocation = resources.allocate(sliceSize);
			HostPort vimHostPort = resources.getVimHost(sliceSize, sliceType);
			System.err.println("Slice vim host " + vimHostPort + " allocation code = " + allocation.hashCode() + " hosts = " + allocation);
			VimInfo instantiated = VimFactory.instantiate(sliceType, vimHostPort, allocation, remoteUser, controller.getRemoteConfig());
			
			if (instantiated == null)
			{
				System.err.println("SliceCreator: release " + allocation);
				// The allocation's hashCode is the key allocate stored it under, so the list must
				// not change before release or confirm.
				resources.release(allocation.hashCode());
				return null;
			}
			else
			{
				System.err.println("SliceCreator: confirm " + allocation + " instantiated = " + instantiated);
				resources.confirm(allocation.hashCode());
				return new BasicSlice(sliceSize, sliceType, vimHostPort, allocation, instantiated);
			}
		}
		else
		{
			// Not enough unallocated resources
			System.err.println("NOT enough resources");
			throw new AllocationException("Not enough hosts");
		}
		
	}
}
