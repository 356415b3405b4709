/*
 * Tests the controller end to end over HTTP. One VIM host stub is started for the whole class on a
 * free port. Each test then starts a controller with four hosts, n1 to n4, whose slice0 points at
 * either the stub or a port with nothing listening. The tests check status codes, JSON replies and
 * host counts, and the controller is stopped after each test.
 */
package slice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import us.monoid.json.JSONArray;
import us.monoid.json.JSONObject;
import vimhost.VimHostStub;

public class SliceControllerTest
{
	static int stubPort;
	SliceController controller;
	int port;
	int status;

	static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick a free port, which is released when the socket
		// closes so a server can bind it next.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	@BeforeClass
	public static void startStub() throws Exception
	{
		stubPort = freePort();
		// The stub's main returns once its server is running, and that server keeps serving for
		// every test in the class.
		VimHostStub.main(new String[] {String.valueOf(stubPort)});
	}

	/**
	 * slice0Port lets a test point the VIM host at a port where nothing listens.
	 */
	void startController(int slice0Port) throws Exception
	{
		port = freePort();
		controller = new SliceController(new JSONObject("{\"port\": " + port + ", \"username\": \"tester\", "
			+ "\"slice0\": {\"hosts\": [\"localhost\"], \"ports\": [" + slice0Port + "]}, "
			+ "\"hosts\": [\"n1\", \"n2\", \"n3\", \"n4\"], \"remote\": {\"zone\": \"z1\"}}"));
		assertTrue(controller.start());
	}

	@After
	public void stopController()
	{
		controller.stop();
	}

	JSONObject call(String method, String path, String body) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection)new URL("http://localhost:" + port + path).openConnection();
		con.setRequestMethod(method);
		if (body != null)
		{
			con.setDoOutput(true);
			con.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		status = con.getResponseCode();
		// HttpURLConnection throws on getInputStream for status 400 and up, so those bodies are
		// read from the error stream.
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	void assertResources(int free, int used) throws Exception
	{
		JSONObject resources = call("GET", "/resources", null);
		assertEquals(4, resources.getInt("hosts"));
		assertEquals(free, resources.getInt("free"));
		assertEquals(used, resources.getInt("used"));
	}

	@Test
	public void createListShowAndDeleteSlices() throws Exception
	{
		startController(stubPort);
		JSONObject first = call("POST", "/slice", "{\"size\": 2, \"type\": \"openstack\"}");
		assertEquals(200, status);
		JSONObject second = call("POST", "/slice", "{\"size\": 1, \"type\": \"kubernetes\"}");
		// Slices of size 2 and size 1 take three of the four hosts, which leaves one free.
		assertResources(1, 3);
		JSONArray ids = call("GET", "/slice", null).getJSONArray("slices");
		assertEquals(2, ids.length());

		JSONObject shown = call("GET", "/slice/" + first.getInt("id"), null);
		// The first slice gets the first two configured hosts, n1 and n2, and the next one gets
		// n3.
		assertEquals("[\"n1\",\"n2\"]", shown.getJSONArray("allocation").toString());
		assertEquals("localhost:" + stubPort, shown.getString("vim"));
		JSONObject vimInfo = shown.getJSONObject("vimInfo");
		assertEquals("[\"n1\",\"n2\"]", vimInfo.getJSONArray("hosts").toString());
		assertEquals("tester", vimInfo.getString("user"));
		assertEquals("openstack", vimInfo.getString("type"));
		// The "remote" config is passed to the VIM host and echoed back inside vimInfo.
		assertEquals("z1", vimInfo.getJSONObject("config").getString("zone"));
		assertEquals("[\"n3\"]", call("GET", "/slice/" + second.getInt("id"), null).getJSONArray("allocation").toString());

		assertEquals(first.getInt("id"), call("DELETE", "/slice/" + first.getInt("id"), null).getInt("id"));
		// Deleting the two-host slice gives 3 free and 1 used.
		assertResources(3, 1);
		call("GET", "/slice/" + first.getInt("id"), null);
		assertEquals(404, status);
		assertEquals(1, call("GET", "/slice", null).getJSONArray("slices").length());
	}

	@Test
	public void badRequestsAreRefused() throws Exception
	{
		startController(stubPort);
		call("POST", "/slice", "{\"size\": 0, \"type\": \"openstack\"}");
		assertEquals(400, status);
		call("POST", "/slice", "not json");
		assertEquals(400, status);
		// Asking for five hosts when only four exist is expected to be refused with 503 and an
		// error body.
		assertTrue(call("POST", "/slice", "{\"size\": 5, \"type\": \"openstack\"}").has("error"));
		assertEquals(503, status);
		call("DELETE", "/slice/12345", null);
		assertEquals(404, status);
		// None of the refused requests may leave hosts allocated.
		assertResources(4, 0);
	}

	@Test
	public void vimFailuresLeaveHostsFree() throws Exception
	{
		startController(stubPort);
		// With no type the stub answers 400, which the controller reports as 502.
		call("POST", "/slice", "{\"size\": 2}");
		assertEquals(502, status);
		assertResources(4, 0);
		controller.stop();

		// A fresh free port has nothing listening, so the VIM request is refused and must again
		// give 502 with every host free.
		startController(freePort());
		call("POST", "/slice", "{\"size\": 2, \"type\": \"openstack\"}");
		assertEquals(502, status);
		assertResources(4, 0);
	}
}
