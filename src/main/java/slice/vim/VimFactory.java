package slice.vim;

import java.util.List;

import slice.resource.Host;
import slice.resource.HostPort;

import us.monoid.json.JSONArray;
import us.monoid.json.JSONObject;
import us.monoid.web.JSONResource;
import us.monoid.web.Resty;

public class VimFactory
{
	// Asks the VIM host to start a VIM of this type for the user on the allocated hosts
	public static VimInfo instantiate(String type, HostPort vimHost, List<Host> allocation, String user, JSONObject remoteConfig)
	{
		String url = "http://" + vimHost + "/vim";
		try
		{
			JSONArray hosts = new JSONArray();
			for (Host h : allocation)
				hosts.put(h.toString());
			JSONObject request = new JSONObject();
			request.put("type", type);
			request.put("user", user);
			request.put("hosts", hosts);
			request.put("config", remoteConfig);
			// Resty throws an IOException for a refused connection or an error status
			JSONResource reply = new Resty().json(url, Resty.content(request));
			return new VimInfo(reply.object());
		}
		catch (Exception e)
		{
			System.err.println("VimFactory: no VIM from " + url + ": " + e);
			return null;
		}
	}
}
