/*
 * Keeps slices by integer ID for lookup, removal, counting and listing.
 */
package slice.slice;

import java.util.Set;

public interface SliceStore
{
	public int add(Slice s);
	public Slice get(int sliceID);
	public Slice remove(Slice s);
	public Slice remove(int sliceID);
	public int count();
	public Set<Integer> getSliceIDs();
}
