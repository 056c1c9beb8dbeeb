package com.ixdania.comptenickel;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * What React Native's JavaScript side and bridge do for the modules, for the tests and examples
 * (React Native's JNI libraries and JavaScript engine cannot load on this JVM).
 */
public final class JsSide {
	private JsSide() {
	}

	/**
	 * The packages that the app's start lists, as React Native reads them from the host (the list
	 * is protected: React Native's instance, which reads it, cannot start here).
	 */
	@SuppressWarnings("unchecked")
	public static List<ReactPackage> packagesOf(MainApplication app) throws ReflectiveOperationException {
		Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
		getPackages.setAccessible(true);
		return (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
	}

	/** Arguments.createMap/createArray answered with Java-only maps: the native ones need JNI. */
	@Implements(Arguments.class)
	public static class ShadowArguments {
		@Implementation
		protected static WritableMap createMap() {
			return new JavaOnlyMap();
		}

		@Implementation
		protected static WritableArray createArray() {
			return new JavaOnlyArray();
		}
	}

	/**
	 * React Native starting the JavaScript app of a ReactActivity (its instance loads Hermes through
	 * SoLoader, which cannot run here): keeps the app's name and the launch options JavaScript gets.
	 */
	@Implements(ReactActivityDelegate.class)
	public static class ShadowReactActivityDelegate {
		public static String appKey;
		public static Bundle launchOptions;

		@RealObject
		private ReactActivityDelegate realDelegate;

		@Implementation
		protected void loadApp(String appKey) {
			ShadowReactActivityDelegate.appKey = appKey;
			launchOptions = ReflectionHelpers.getField(ReflectionHelpers.getField(realDelegate, "mReactDelegate"), "mLaunchOptions");
		}
	}

	/**
	 * The Play Store's part (no store app on this machine): the review library's own stand-in,
	 * FakeReviewManager, keeping the activity of each review flow that it launches.
	 */
	@Implements(ReviewManagerFactory.class)
	public static class ShadowReviewManagerFactory {
		public static final List<Activity> launchedOn = new ArrayList<>();

		@Implementation
		protected static ReviewManager create(android.content.Context context) {
			return new FakeReviewManager(context) {
				@Override
				public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
					launchedOn.add(activity);
					return super.launchReviewFlow(activity, reviewInfo);
				}
			};
		}
	}

	/** A React context whose JavaScript event emitter records the events that modules emit. */
	public static class Context extends BridgeReactContext {
		public final List<String> events = new ArrayList<>();

		public Context(android.content.Context base) {
			super(base);
		}

		@Override
		public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
			if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
				return super.getJSModule(jsInterface);
			}
			DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> events.add(eventName + " " + data);
			return jsInterface.cast(emitter);
		}
	}

	/** A promise that keeps what it was resolved or rejected with, as JavaScript would see it. */
	public static class Answer implements Promise {
		public Object value;
		public String code;
		public boolean settled;

		@Override
		public String toString() {
			return !settled ? "(pending)" : code == null ? "resolved " + value : "rejected " + code + ": " + value;
		}

		@Override
		public void resolve(Object value) {
			settled = true;
			this.value = value;
		}

		@Override
		public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
			settled = true;
			this.code = code;
			value = message != null ? message : throwable;
		}

		@Override
		public void reject(String code, String message) {
			reject(code, message, null, null);
		}

		@Override
		public void reject(String code, Throwable throwable) {
			reject(code, null, throwable, null);
		}

		@Override
		public void reject(String code, String message, Throwable throwable) {
			reject(code, message, throwable, null);
		}

		@Override
		public void reject(Throwable throwable) {
			reject("EUNSPECIFIED", null, throwable, null);
		}

		@Override
		public void reject(Throwable throwable, WritableMap userInfo) {
			reject("EUNSPECIFIED", null, throwable, userInfo);
		}

		@Override
		public void reject(String code, WritableMap userInfo) {
			reject(code, null, null, userInfo);
		}

		@Override
		public void reject(String code, Throwable throwable, WritableMap userInfo) {
			reject(code, null, throwable, userInfo);
		}

		@Override
		public void reject(String code, String message, WritableMap userInfo) {
			reject(code, message, null, userInfo);
		}

		@Override
		public void reject(String message) {
			reject("EUNSPECIFIED", message, null, null);
		}
	}
}
