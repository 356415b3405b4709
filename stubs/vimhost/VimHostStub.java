/*
 * Stand-in for the VIM host that runs on a slice0 host. It starts nothing real: it takes the
 * POST /vim that slice.vim.VimFactory sends, refuses (400) a request with no type, and otherwise
 * records the VIM as started, numbers it, and answers with the request plus its number.
 * Run: java vimhost.VimHostStub PORT
 */
package vimhost;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import us.monoid.json.JSONObject;

public class VimHostStub
{
	static List<JSONObject> started = new ArrayList<JSONObject>();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/vim", exchange ->
		{
			int status = 400;
			String reply;
			try
			{
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (request.optString("type").isEmpty())
					throw new IllegalArgumentException("no type");
				synchronized (started)
				{
					started.add(request);
					request.put("number", started.size());
				}
				status = 200;
				reply = request.toString();
			}
			catch (Exception e)
			{
				reply = "{\"error\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
			}
			System.err.println("VimHostStub: " + status + " " + reply);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		});
		server.start();
		System.err.println("VimHostStub: listening on port " + args[0]);
	}
}
