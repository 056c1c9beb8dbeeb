/*
 * Sets up the app process: the React Native host lists the native packages whose modules
 * JavaScript can call, and onCreate prepares shared services before any of them is used. onCreate
 * stores the application in ApplicationContext.context, runs ContextProviderInitializer on it, and
 * then initializes the Selector with the payment app scheme and an environment taken from the
 * build config.
 */
package com.ixdania.comptenickel;

import android.app.Application;

import com.dramevik.selralia.api.util.ApplicationContext;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.ixdania.comptenickel.apptoapp.AppToAppPackage;
import com.ixdania.comptenickel.contacts.ContactsPickerPackage;
import com.ixdania.comptenickel.dateutils.DateUtilsPackage;
import com.ixdania.comptenickel.digitalpin.DigitalPinPackage;
import com.ixdania.comptenickel.inappreview.InAppReviewPackage;
import com.rallarix.selector.Selector;
import com.rallarix.selector.android.ContextProviderInitializer;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * The app's start: lists the native packages for React Native.
 */
public class MainApplication extends Application implements ReactApplication {

	/**
	 * Developer support, the new architecture and Hermes all follow build-config flags, so they
	 * vary with the build.
	 */
	private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
		@Override
		public boolean getUseDeveloperSupport() {
			return BuildConfig.DEBUG;
		}

		@Override
		protected List<ReactPackage> getPackages() {
			// Each package's modules become callable from JavaScript; NotificationsPackage brings
			// two, PushwooshModule and RNNotificationsPermissionsModule.
			return Arrays.asList(
					new MainReactPackage(),
					new AppToAppPackage(),
					new ContactsPickerPackage(),
					new DateUtilsPackage(),
					new DigitalPinPackage(),
					new InAppReviewPackage(),
					new NotificationsPackage());
		}

		@Override
		protected String getJSMainModuleName() {
			// Name of the JavaScript entry module that React Native loads first.
			return "index";
		}

		@Override
		protected boolean isNewArchEnabled() {
			return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
		}

		@Override
		protected Boolean isHermesEnabled() {
			return BuildConfig.IS_HERMES_ENABLED;
		}
	};

	@Override
	public ReactNativeHost getReactNativeHost() {
		return reactNativeHost;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so code that reads ApplicationContext during and after
		// onCreate finds the application.
		ApplicationContext.context = this;
		new ContextProviderInitializer().create(this);
		Selector.Companion.initialize(BuildConfig.PAYCONIQ_APP_SCHEME, selector -> {
			// ENVIRONMENT is upper-cased with Locale.ROOT so valueOf matches the enum names on any
			// device locale; a value without a matching constant throws IllegalArgumentException
			// at startup.
			selector.environment(Selector.Environment.valueOf(BuildConfig.ENVIRONMENT.toUpperCase(Locale.ROOT)));
			// The Kotlin configuration lambda must return Unit, so Java returns Unit.INSTANCE.
			return Unit.INSTANCE;
		});
	}
}
