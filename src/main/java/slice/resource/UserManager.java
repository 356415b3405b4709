/*
 * Supplies the user name on whose behalf slices are created.
 */
package slice.resource;

public interface UserManager
{
	public String findRemoteUser();
}
