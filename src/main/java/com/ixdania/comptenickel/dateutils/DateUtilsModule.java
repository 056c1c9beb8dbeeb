/*
 * Turns a JavaScript map of date skeletons into a map of localized date-time patterns under the
 * same keys, resolving the promise with it. Each value is handed to an ICU pattern generator for
 * the given locale, which returns the pattern that best fits that skeleton. Below API 24, where
 * android.icu is not available, the promise resolves with an empty map.
 */
package com.ixdania.comptenickel.dateutils;

import android.icu.text.DateTimePatternGenerator;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.util.Locale;

public class DateUtilsModule extends ReactContextBaseJavaModule {
	public DateUtilsModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@Override
	public String getName() {
		return "DateUtilsModule";
	}

	@ReactMethod()
	public void getLocalizedDateFormatsFromSkeletons(ReadableMap skeletons, String locale, Promise promise) {
		WritableMap result = Arguments.createMap();

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			promise.resolve(result);
			return;
		}

		// The locale string is passed as the Locale's language argument; one generator serves
		// every skeleton in the call.
		DateTimePatternGenerator dateTimePatternGenerator = DateTimePatternGenerator.getInstance(new Locale(locale));

		ReadableMapKeySetIterator skeletonsIterator = skeletons.keySetIterator();

		while (skeletonsIterator.hasNextKey()) {
			final String skeletonKey = skeletonsIterator.nextKey();

			// Each value must be a string skeleton; the generator orders and spells its fields the
			// way the locale expects.
			final String bestPatern = dateTimePatternGenerator.getBestPattern(skeletons.getString(skeletonKey));
			result.putString(skeletonKey, bestPatern);
		}

		promise.resolve(result);
	}
}
