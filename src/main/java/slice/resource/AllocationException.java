/*
 * Checked exception raised when hosts cannot be reserved for a slice.
 */
package slice.resource;

public class AllocationException extends Exception
{
	public AllocationException(){super();}
	public AllocationException(String msg){super(msg);}
}
