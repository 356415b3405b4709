/*
 * Names a host; equality, hashing and text all come from the name alone.
 */
package slice.resource;

public class Host
{
	String name;

	public Host(String name)
	{
		this.name = name;
	}

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof Host) && name.equals(((Host)other).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
