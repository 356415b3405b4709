/*
 * Gives subclasses one shared semaphore that starts with a single permit.
 */
package slice.resource;

import java.util.concurrent.Semaphore;

public abstract class AbstractResourceManager
{
	protected Semaphore semaphore = new Semaphore(1);
}
