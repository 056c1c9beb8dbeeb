package com.ixdania.comptenickel.digitalpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramevik.selralia.api.model.SelraLiaApiException;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pinserver.PinServer;

@RunWith(RobolectricTestRunner.class)
public class DigitalPinModuleTest {
	private PinServer server;
	private DigitalPinModule module;

	@Before
	public void setUp() throws Exception {
		server = new PinServer(Paths.get("stubs/pins.properties"), 0, 45);
		module = (DigitalPinModule) new DigitalPinPackage()
				.createNativeModules(new BridgeReactContext(RuntimeEnvironment.getApplication())).get(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getPinGivesTheCardsPinAndTheServerHearsOfIt() throws Exception {
		Result pin = getPin("CARD-0003");
		assertEquals("84920631", pin.value);
		Result time = new Result();
		module.getTimeToReadPIN(time);
		assertEquals(45, time.value);

		module.pinWasDisplayed();
		PinServer.Session session = server.sessions.values().iterator().next();
		for (int i = 0; i < 500 && !session.displayed; i++)
			Thread.sleep(10);
		assertTrue(session.displayed);
		assertEquals(Boolean.TRUE, session.decrypted);

		SelraLiaApiException unknown = (SelraLiaApiException) getPin("CARD-9999").error;
		assertEquals(101, unknown.errorCode);
	}

	private Result getPin(String card) throws InterruptedException {
		Result result = new Result();
		module.getPin(JavaOnlyMap.of("URL", server.baseUrl(), "CARD_ID", card, "REQ_REF", "R-1", "CU_REF", "I-1",
				"PROV_ID", "P-1", "BASE64_SIGNATURE", "c2ln", "SERVICE_TYPE", "PIN", "LA", "fr",
				"TIME", "20250101120000"), result);
		for (int i = 0; i < 2000 && result.value == null && result.error == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result;
	}

	/** The JavaScript side's promise: the module resolves with a value or rejects with a Throwable. */
	static class Result implements Promise {
		volatile Object value;
		volatile Throwable error;

		public void resolve(Object value) { this.value = value; }
		public void reject(Throwable error) { this.error = error; }
		public void reject(Throwable error, WritableMap map) { reject(error); }
		public void reject(String code, String message) { reject(new Exception(message)); }
		public void reject(String code, Throwable error) { reject(error); }
		public void reject(String code, String message, Throwable error) { reject(error); }
		public void reject(String code, WritableMap map) { reject(new Exception(code)); }
		public void reject(String code, Throwable error, WritableMap map) { reject(error); }
		public void reject(String code, String message, WritableMap map) { reject(new Exception(message)); }
		public void reject(String code, String message, Throwable error, WritableMap map) { reject(error); }
		public void reject(String message) { reject(new Exception(message)); }
	}
}
