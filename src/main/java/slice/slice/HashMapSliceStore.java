/*
 * Stores slices in a HashMap keyed by each slice's getID, so adding a slice whose ID is already
 * present replaces the earlier one.
 */
package slice.slice;

import java.util.HashMap;
import java.util.Set;

public class HashMapSliceStore implements SliceStore
{
	HashMap<Integer, Slice> map;
	
	public HashMapSliceStore()
	{
		map = new HashMap<Integer, Slice>();
	}
	@Override
	public int add(Slice slice)
	{
		int id = slice.getID();
		map.put(id, slice);
		return id;
	}

	@Override
	public Slice get(int sliceID)
	{
		return map.get(sliceID);
	}

	@Override
	public Slice remove(Slice s)
	{
		return map.remove(s.getID());
	}

	@Override
	public Slice remove(int sliceID)
	{
		return map.remove(sliceID);
	}

	@Override
	public int count()
	{
		return map.size();
	}

	@Override
	public Set<Integer> getSliceIDs()
	{
		// Returns the map's live key set, which reflects later adds and removes.
		return map.keySet();
	}

}
