/*
 * Serves a small JSON HTTP API for slices over the JDK HttpServer. The constructor builds the
 * resource manager, user manager, slice store and slice creator from one config object. `start`
 * must run before `stop`, because the server exists only once `start` has run. `handle` routes
 * each request by path and method: created slices go from the creator into the store, and deleting
 * one removes it from the store and hands its hosts back to the resource manager. Every outcome is
 * sent as JSON, with failures mapped to a status code and an {"error": ...} body.
 */
package slice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import slice.resource.AllocationException;
import slice.resource.BasicUserManager;
import slice.resource.Host;
import slice.resource.IncoreResourceManager;
import slice.resource.ResourceManager;
import slice.resource.UserManager;
import slice.slice.HashMapSliceStore;
import slice.slice.Slice;
import slice.slice.SliceCreator;
import slice.slice.SliceStore;

import us.monoid.json.JSONArray;
import us.monoid.json.JSONException;
import us.monoid.json.JSONObject;

public class SliceController implements HttpHandler
{
	JSONObject config;
	ResourceManager resourceManager;
	UserManager userManager;
	SliceStore sliceStore;
	SliceCreator sliceCreator;
	/**
	 * Set only by start; stop relies on it.
	 */
	HttpServer server;

	public SliceController(JSONObject config) throws IOException
	{
		this.config = config;
		resourceManager = new IncoreResourceManager(config);
		userManager = new BasicUserManager(config);
		sliceStore = new HashMapSliceStore();
		// The creator gets the controller itself, whose public getters expose the resource
		// manager, user manager and remote config.
		sliceCreator = new SliceCreator(this);
	}

	public ResourceManager getResourceManager() {return resourceManager;}

	public UserManager getUserManager() {return userManager;}

	/**
	 * Null when the config has no "remote" object.
	 */
	public JSONObject getRemoteConfig() {return config.optJSONObject("remote");}

	public boolean start() throws IOException
	{
		// If the resource manager fails to start, no server is bound and main exits with status 1.
		if (! resourceManager.start())
			return false;
		// Port comes from config and defaults to 8080; a backlog of 0 leaves the queue length to
		// the system default.
		server = HttpServer.create(new InetSocketAddress(config.optInt("port", 8080)), 0);
		server.createContext("/", this);
		server.start();
		System.err.println("SliceController: serving on port " + server.getAddress().getPort());
		return true;
	}

	public void stop()
	{
		server.stop(0);
		resourceManager.stop();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String error = null;
		JSONObject reply = null;
		try
		{
			if (path.equals("/resources") && method.equals("GET"))
			{
				reply = new JSONObject();
				reply.put("hosts", resourceManager.countHosts());
				reply.put("free", resourceManager.countFreeHosts());
				reply.put("used", resourceManager.countUsedHosts());
			}
			else if (path.equals("/slice") && method.equals("GET"))
			{
				reply = new JSONObject().put("slices", new JSONArray(sliceStore.getSliceIDs()));
			}
			else if (path.equals("/slice") && method.equals("POST"))
			{
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Slice slice = sliceCreator.create(new JSONObject(body));
				// A null slice means the VIM could not be started, so nothing is stored and the
				// reply is 502.
				if (slice == null)
				{
					status = 502;
					error = "VIM not instantiated";
				}
				else
				{
					sliceStore.add(slice);
					reply = toJSON(slice);
				}
			}
			else if (path.startsWith("/slice/") && (method.equals("GET") || method.equals("DELETE")))
			{
				// A non-numeric ID such as "/slice/abc" throws NumberFormatException, an
				// IllegalArgumentException, and ends up as 400.
				int sliceID = Integer.parseInt(path.substring("/slice/".length()));
				// DELETE takes the slice out of the store, so a second DELETE of the same ID finds
				// nothing and gets 404.
				Slice slice = method.equals("GET") ? sliceStore.get(sliceID) : sliceStore.remove(sliceID);
				if (slice == null)
				{
					status = 404;
					error = "No slice " + sliceID;
				}
				else
				{
					// Hosts are given back only on DELETE; a GET leaves the allocation in place.
					if (method.equals("DELETE"))
						resourceManager.free(slice.getAllocation());
					reply = toJSON(slice);
				}
			}
			else
			{
				status = 404;
				error = "No such call: " + method + " " + path;
			}
		}
		catch (JSONException | IllegalArgumentException e)
		{
			status = 400;
			// The exception message can be null, so String.valueOf turns it into the text "null".
			error = String.valueOf(e.getMessage());
		}
		catch (AllocationException ae)
		{
			status = 503;
			error = ae.getMessage();
		}
		// Every branch sets either reply or error, so reply is non-null from here on.
		if (error != null)
			reply = new JSONObject(Map.of("error", error));
		System.err.println("SliceController: " + method + " " + path + " -> " + status);
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// The length is given in bytes, not characters, so multi-byte UTF-8 text still matches the
		// body that is sent.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/**
	 * Host lists become arrays of names, such as ["n1","n2"], and the VIM host becomes "host:port"
	 * text.
	 */
	JSONObject toJSON(Slice slice) throws JSONException
	{
		JSONArray hosts = new JSONArray();
		for (Host h : slice.getAllocation())
			hosts.put(h.toString());
		JSONObject js = new JSONObject();
		js.put("id", slice.getID());
		js.put("size", slice.getSize());
		js.put("type", slice.getType());
		js.put("vim", slice.getVimHost().toString());
		js.put("allocation", hosts);
		js.put("vimInfo", slice.getVimInfo().getInfo());
		return js;
	}

	public static void main(String[] args) throws Exception
	{
		// The first argument is the path of a JSON config file.
		String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		SliceController controller = new SliceController(new JSONObject(text));
		if (! controller.start())
		{
			System.err.println("SliceController: resource manager did not start with config " + args[0]);
			System.exit(1);
		}
	}
}
