/*
 * Resolves the remote user name by trying the config "username" key, then the JVM's user.name
 * property, then the Unix login name, taking the first that is non-null.
 */
package slice.resource;

import com.sun.security.auth.module.UnixSystem;

import java.io.IOException;

import us.monoid.json.JSONObject;

public class BasicUserManager implements UserManager
{
	JSONObject jsConfig = null;
	
	public BasicUserManager(JSONObject confVal) throws IOException
	{
		jsConfig = confVal;
	}
	
	@Override
	public String findRemoteUser()
	{
		String username = null;
		// A null config skips straight to the system property.
		if (jsConfig != null)
			username = jsConfig.optString("username", null);
		if (username == null)
			username = System.getProperty("user.name");
		if (username == null)
			username = new UnixSystem().getUsername();
		System.err.println("BasicUserManager: findRemoteUser = " + username);
		return username;
	}

}
