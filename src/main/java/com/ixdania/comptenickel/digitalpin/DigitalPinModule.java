/*
 * Bridges JavaScript to one manager object created with the module. getPin reads nine string
 * fields from the request map and passes them, with a callback, to the manager's asynchronous PIN
 * call; the callback resolves the promise with the string it receives or rejects it with the
 * manager's exception. getTimeToReadPIN resolves with the manager's value, and pinWasDisplayed
 * forwards a notice that returns nothing to JavaScript.
 */
package com.ixdania.comptenickel.digitalpin;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.dramevik.selralia.api.model.SelraLiaApiException;
import com.dramevik.selralia.api.model.SelraLiaApiManager;

public class DigitalPinModule extends ReactContextBaseJavaModule {
	/**
	 * Shared by all three bridge methods, so every call from this module goes through the same
	 * instance.
	 */
	private final SelraLiaApiManager manager;

	public DigitalPinModule(ReactApplicationContext reactContext) {
		super(reactContext);
		manager = new SelraLiaApiManager();
	}

	@Override
	public String getName() {
		return "DigitalPinModule";
	}

	@ReactMethod
	public void getPin(ReadableMap requestData, final Promise result) {
		// The promise settles only when the manager calls one of these two methods.
		SelraLiaApiManager.SelraLiaApiCallback callback = new SelraLiaApiManager.SelraLiaApiCallback() {
			@Override
			public void onSuccess(String encryptedPin) {
				result.resolve(encryptedPin);
			}

			@Override
			public void onError(SelraLiaApiException e) {
				result.reject(e);
			}
		};

		// The map keys must match these names exactly; values go to the manager in this order
		// before the callback.
		manager.getPinAsync(
			requestData.getString("URL"),
			requestData.getString("CARD_ID"),
			requestData.getString("REQ_REF"),
			requestData.getString("CU_REF"),
			requestData.getString("PROV_ID"),
			requestData.getString("BASE64_SIGNATURE"),
			requestData.getString("SERVICE_TYPE"),
			requestData.getString("LA"),
			requestData.getString("TIME"),
			callback);
	}

	@ReactMethod
	public void getTimeToReadPIN(final Promise promise) {
		promise.resolve(manager.getTimeToReadPIN());
	}

	@ReactMethod
	public void pinWasDisplayed() {
		manager.pinWasDisplayedAsync();
	}
}
