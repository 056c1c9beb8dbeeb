/*
 * Checks the PIN flow's rules under Robolectric, using stub HTTP servers on the loopback
 * interface. extractPin is driven through a valid block, bad lengths, a bad format and truncated
 * data, and hasError/extractErrorCode through parsed responses that do and do not hold an integer
 * zero. OkHttpJsonBodyManager.submit is then sent to a wrong path, a server busy once, a socket
 * that never answers and a closed port, and each failure is checked for its error type and status.
 */
package com.dramevik.selralia.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.selralia.network.JsonResponseParser;
import app.selralia.network.SelraLiaClient;

import com.dramevik.selralia.api.util.ConnectionWaiter;
import com.dramevik.selralia.api.util.network.ATError;
import com.dramevik.selralia.api.util.network.ApiError;
import com.dramevik.selralia.api.util.network.OkHttpJsonBodyManager;
import com.dramevik.selralia.api.util.network.OkHttpManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pinserver.PinServer;

@RunWith(RobolectricTestRunner.class)
public class PinFlowRulesTest {

	@Test
	public void extractPinReadsFormatOneWithLengthFourToFourteen() throws Exception {
		SelraLiaApiManager manager = new SelraLiaApiManager();
		// The first hex digit is the format and the second the PIN length: 1 and 4 here take
		// "1234" and drop the F padding, while 1 and E give a 14-digit PIN.
		assertEquals("1234", manager.extractPin("141234FFFFFFFFFF"));
		assertEquals("12345678901234", manager.extractPin("1E12345678901234"));
		assertEquals("Invalid length :3", assertThrows(Exception.class, () -> manager.extractPin("13123FFF")).getMessage());
		assertEquals("Invalid length :15", assertThrows(Exception.class, () -> manager.extractPin("1F123456789012345")).getMessage());
		assertEquals("Invalid format :2", assertThrows(Exception.class, () -> manager.extractPin("241234FF")).getMessage());
		assertEquals("Pin data too short", assertThrows(Exception.class, () -> manager.extractPin("1")).getMessage());
		// Length 8 passes the range check but only five digits follow, so the read runs past the
		// string's end and the index error escapes as is.
		assertThrows(StringIndexOutOfBoundsException.class, () -> manager.extractPin("1812345"));
	}

	@Test
	public void onlyAnIntegerZeroIsSuccessAndOtherwiseTheCodeOr106() {
		SelraLiaClient client = new SelraLiaClient();
		Map ok = JsonResponseParser.parseResponse("{\"d\":{\"ErrorCode\":0}}");
		Map refused = JsonResponseParser.parseResponse("{\"d\":{\"ErrorCode\":101}}");
		assertFalse(client.hasError(ok));
		assertTrue(client.hasError(refused));
		assertEquals(101, client.extractErrorCode(refused));
		// Only an ErrorCode parsed as the integer 0 counts as success; a missing code, the string
		// "0", a JSON null and a body that is not JSON all count as errors with code 106.
		for (String body : new String[]{"{\"d\":{}}", "{\"d\":{\"ErrorCode\":\"0\"}}", "{\"d\":{\"ErrorCode\":null}}", "<html>"}) {
			Map response = JsonResponseParser.parseResponse(body);
			assertTrue(body, client.hasError(response));
			assertEquals(body, 106, client.extractErrorCode(response));
		}
	}

	@Test
	public void submitMapsFailuresToATError() throws Exception {
		PinServer server = new PinServer(Paths.get("stubs/pins.properties"), 0, 20);
		try {
			OkHttpJsonBodyManager wrongPath = new OkHttpJsonBodyManager(server.baseUrl() + "/nowhere/InitPINDelivery");
			wrongPath.addParameter("SessionId", "s-1");
			// The 404 comes back as ApiError holding the request as sent, with the added
			// parameters serialized as one JSON object, plus the server's reply text.
			ApiError error = assertThrows(ApiError.class, () -> wrongPath.submit(OkHttpManager.Method.POST));
			assertEquals(404, error.status);
			assertEquals("POST", error.method);
			assertEquals(server.baseUrl() + "/nowhere/InitPINDelivery", error.url);
			assertEquals("{\"SessionId\":\"s-1\"}", error.body);
			assertTrue(error.response, error.response.contains("Not Found"));
			// The API error reaches the client's catch as an ATError: network issues.
			SelraLiaApiException refused = assertThrows(SelraLiaApiException.class, () -> new SelraLiaClient()
					.getPinWithKey(server.baseUrl() + "/nowhere", "s-1", "a2V5"));
			assertEquals(-1, refused.errorCode);
			assertEquals("Network issues", refused.getMessage());
		} finally {
			server.stop();
		}

		// A server error is retried: with two tries, a 503 then a 200 gives the 200's body.
		AtomicInteger calls = new AtomicInteger();
		HttpServer busyOnce = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		busyOnce.createContext("/", exchange -> {
			// The counter is bumped before the body is chosen, so only the first request gets
			// "busy", and calls.get() then sees the same count when picking 503.
			byte[] body = (calls.incrementAndGet() == 1 ? "busy" : "{\"d\":{\"ErrorCode\":0}}").getBytes();
			exchange.sendResponseHeaders(calls.get() == 1 ? 503 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		busyOnce.start();
		try {
			OkHttpJsonBodyManager retried = new OkHttpJsonBodyManager("http://127.0.0.1:" + busyOnce.getAddress().getPort() + "/x");
			retried.setMaxRetry(2);
			assertEquals("{\"d\":{\"ErrorCode\":0}}", retried.submit(OkHttpManager.Method.POST));
		} finally {
			busyOnce.stop(0);
		}

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// ping() follows the active network reported by ConnectivityManager: true with
		// Robolectric's default network, false once it is set to null.
		assertTrue(ConnectionWaiter.ping());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(ConnectionWaiter.ping());
		// A backlog of one with no accept leaves the connection open but unanswered, so the 200 ms
		// read timeout ends the submit as an E504 ATError.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			OkHttpJsonBodyManager timesOut = new OkHttpJsonBodyManager("http://127.0.0.1:" + silent.getLocalPort() + "/x");
			timesOut.readTimeout = 200;
			ATError error = assertThrows(ATError.class, () -> timesOut.submit(OkHttpManager.Method.POST));
			assertEquals("(E504) " + ATError.DEFAULT_ERROR_MESSAGE, error.getMessage());
		}
		// Nothing listens on a closed port: the refused connection is a 504 too, not an ApiError.
		int port;
		// The socket closes when this block ends, leaving a port with no listener.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		OkHttpJsonBodyManager down = new OkHttpJsonBodyManager("http://127.0.0.1:" + port + "/x");
		ATError error = assertThrows(ATError.class, () -> down.submit(OkHttpManager.Method.POST));
		assertFalse(error instanceof ApiError);
		assertEquals(504, error.status);
	}
}
