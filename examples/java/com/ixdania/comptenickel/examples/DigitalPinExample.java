package com.ixdania.comptenickel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramevik.selralia.api.model.SelraLiaApiException;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.ixdania.comptenickel.digitalpin.DigitalPinModule;
import com.ixdania.comptenickel.digitalpin.DigitalPinPackage;

import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pinserver.PinServer;

/**
 * Plays the JavaScript side of the Smart PIN screen: DigitalPinModule.getPin against the PIN server
 * stand-in (stubs/pins.properties), then getTimeToReadPIN and pinWasDisplayed; then an unknown card,
 * an error status (a wrong path gives HTTP 404) and a server that is down.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalPinExample {

	@Test
	public void example() throws Exception {
		run(new BridgeReactContext(RuntimeEnvironment.getApplication()), System.out);
	}

	static void run(ReactApplicationContext context, PrintStream out) throws Exception {
		DigitalPinModule pin = (DigitalPinModule) new DigitalPinPackage().createNativeModules(context).get(0);
		PinServer server = new PinServer(Paths.get("stubs/pins.properties"), 0, 20);
		String url = server.baseUrl();
		try {
			out.println("getPin CARD-0002 at " + url + " -> " + call(p -> pin.getPin(request(url, "CARD-0002"), p)));
			out.println("getTimeToReadPIN -> " + call(pin::getTimeToReadPIN));
			pin.pinWasDisplayed();
			PinServer.Session session = server.sessions.values().iterator().next();
			for (int i = 0; i < 500 && !session.displayed; i++)
				Thread.sleep(10);
			out.println("pinWasDisplayed -> the server's session: " + session);
			out.println("getPin CARD-4242 (unknown) -> " + call(p -> pin.getPin(request(url, "CARD-4242"), p)));
			out.println("getPin at " + url + "/wrong (HTTP 404) -> " + call(p -> pin.getPin(request(url + "/wrong", "CARD-0001"), p)));
		} finally {
			server.stop();
		}
		out.println("getPin with the server down -> " + call(p -> pin.getPin(request(url, "CARD-0001"), p)));
	}

	private static JavaOnlyMap request(String url, String card) {
		return JavaOnlyMap.of("URL", url, "CARD_ID", card, "REQ_REF", "REQ-1", "CU_REF", "ISSUER-1", "PROV_ID", "PROV-1",
				"BASE64_SIGNATURE", "c2lnbmF0dXJl", "SERVICE_TYPE", "PIN", "LA", "en", "TIME", "20250101120000");
	}

	/** Calls a module method with a promise and runs the main looper until it settles, as the bridge would. */
	private static String call(Consumer<Promise> method) throws InterruptedException {
		JsPromise promise = new JsPromise();
		method.accept(promise);
		for (int i = 0; i < 3000 && promise.outcome == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return promise.outcome;
	}

	static class JsPromise implements Promise {
		volatile String outcome;

		public void resolve(Object value) { outcome = "resolved " + value; }
		public void reject(Throwable e) {
			outcome = "rejected: " + (e instanceof SelraLiaApiException ? ((SelraLiaApiException) e).errorCode + ", " : "") + e.getMessage();
		}
		public void reject(Throwable e, WritableMap map) { reject(e); }
		public void reject(String code, String message) { reject(new Exception(message)); }
		public void reject(String code, Throwable e) { reject(e); }
		public void reject(String code, String message, Throwable e) { reject(e); }
		public void reject(String code, WritableMap map) { reject(new Exception(code)); }
		public void reject(String code, Throwable e, WritableMap map) { reject(e); }
		public void reject(String code, String message, WritableMap map) { reject(new Exception(message)); }
		public void reject(String code, String message, Throwable e, WritableMap map) { reject(e); }
		public void reject(String message) { reject(new Exception(message)); }
	}
}
