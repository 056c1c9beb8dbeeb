/*
 * Drives DigitalPinModule, built by DigitalPinPackage, against a stub PIN server that is started
 * fresh for each test and stopped after it. getPin's promise is settled later, so the helper polls
 * it while idling the main looper.
 */
package com.ixdania.comptenickel.digitalpin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramevik.selralia.api.model.SelraLiaApiException;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyMap;
import com.ixdania.comptenickel.JsSide.Answer;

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
		Answer pin = getPin("CARD-0003");
		assertEquals("84920631", pin.value);
		Answer time = new Answer();
		module.getTimeToReadPIN(time);
		// getTimeToReadPIN answers 45, the same number the server was built with in setUp.
		assertEquals(45, time.value);

		module.pinWasDisplayed();
		PinServer.Session session = server.sessions.values().iterator().next();
		// pinWasDisplayed reaches the server asynchronously, so the session's flag is polled for
		// up to 5 seconds (500 × 10 ms).
		for (int i = 0; i < 500 && !session.displayed; i++)
			Thread.sleep(10);
		assertTrue(session.displayed);
		assertEquals(Boolean.TRUE, session.decrypted);

		// An unknown card rejects the promise with the exception itself as the value, carrying the
		// server's error code 101.
		SelraLiaApiException unknown = (SelraLiaApiException) getPin("CARD-9999").value;
		assertEquals(101, unknown.errorCode);
	}

	private Answer getPin(String card) throws InterruptedException {
		Answer result = new Answer();
		module.getPin(JavaOnlyMap.of("URL", server.baseUrl(), "CARD_ID", card, "REQ_REF", "R-1", "CU_REF", "I-1",
				"PROV_ID", "P-1", "BASE64_SIGNATURE", "c2ln", "SERVICE_TYPE", "PIN", "LA", "fr",
				"TIME", "20250101120000"), result);
		// Up to 2000 rounds of 10 ms, about 20 seconds, idling the main looper each round so work
		// posted to it can run.
		for (int i = 0; i < 2000 && !result.settled; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return result;
	}
}
