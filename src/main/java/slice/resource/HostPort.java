/*
 * Pairs a host with a port; two are equal only when both match, and toString gives text like
 * "localhost:8888".
 */
package slice.resource;

public class HostPort
{
	Host host;
	int port;

	public HostPort(Host host, int port)
	{
		this.host = host;
		this.port = port;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof HostPort)
		{
			HostPort otherHP = (HostPort)other;
			return host.equals(otherHP.host) && port == otherHP.port;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Combines the host hash with the port, so one host on different ports hashes differently.
		return host.hashCode() * 31 + port;
	}

	@Override
	public String toString()
	{
		return host + ":" + port;
	}
}
