/*
 * Drives each of the app's native modules under Robolectric the way React Native's JavaScript side
 * would, and prints every outcome. run first fills the module map from the app's packages, then
 * resumes a host activity on the shared context, then exercises one module after another. The
 * modules, the context and the activity are fields that every step shares, so later steps see
 * state left by earlier ones, such as the contacts permission granted along the way. Promise-based
 * calls hand in an Answer, and calls that finish on another thread are settled by idling the main
 * looper in call.
 */
package com.ixdania.comptenickel.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Base64;

import com.android.providers.contacts.ContactsProvider;
import com.dramevik.selralia.api.model.SelraLiaApiException;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.ixdania.comptenickel.JsSide;
import com.ixdania.comptenickel.JsSide.Answer;
import com.ixdania.comptenickel.JsSide.ShadowReactActivityDelegate;
import com.ixdania.comptenickel.JsSide.ShadowReviewManagerFactory;
import com.ixdania.comptenickel.MainApplication;
import com.ixdania.comptenickel.PushwooshModule;
import com.ixdania.comptenickel.RNNotificationsPermissionsModule;
import com.ixdania.comptenickel.apptoapp.AppToAppActivity;
import com.ixdania.comptenickel.apptoapp.AppToAppModule;
import com.ixdania.comptenickel.contacts.ContactsPickerModule;
import com.ixdania.comptenickel.dateutils.DateUtilsModule;
import com.ixdania.comptenickel.digitalpin.DigitalPinModule;
import com.ixdania.comptenickel.inappreview.InAppReviewModule;
import com.pushwoosh.inbox.PushwooshInbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import pinserver.PinServer;

/**
 * Plays React Native's JavaScript side for the app's native modules: takes the packages from the
 * app's start, creates each module on a React context as React Native does, and calls each
 * {@code @ReactMethod} as JavaScript would, printing what comes back.
 *
 * mvn -B -o -Pexamples test -Dtest=ModulesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JsSide.ShadowArguments.class, ShadowReactActivityDelegate.class, ShadowReviewManagerFactory.class})
public class ModulesExample {
	// Cast to MainApplication to reach its React Native host; the context below wraps this same
	// application, so modules and the example see one app.
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	// Every module is created on this single context, and later steps read its events and route
	// activity results and resumes through it.
	private final JsSide.Context context = new JsSide.Context(app);
	// Keyed by each module's getName(), so steps look modules up by that string; a duplicate name
	// would replace the module stored earlier.
	private final Map<String, NativeModule> modules = new HashMap<>();
	// setup() takes the activity through create, start and resume, so modules that start screens
	// have a live activity to start them from.
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	// The order matters: start must fill modules before any lookup, and onHostResume must come
	// before contactsPicker, which reads the activities started from this activity.
	@Test
	public void run() throws Exception {
		start();
		context.onHostResume(activity);
		dateUtils();
		contactsPicker();
		digitalPin();
		notificationsPermissions();
		pushwoosh();
		inAppReview();
		appToApp();
	}

	// React Native's instance is asked for only to report how its start fails here; the modules
	// are then created straight from the packages instead.
	private void start() throws Exception {
		try {
			app.getReactNativeHost().getReactInstanceManager();
		} catch (RuntimeException e) {
			// Names the first com.facebook frame of the failure; findFirst().get() throws
			// NoSuchElementException if no frame comes from that package.
			StackTraceElement where = Arrays.stream(e.getStackTrace()).filter(f -> f.getClassName().startsWith("com.facebook")).findFirst().get();
			System.out.println("React Native's instance does not start here: " + e + " in " + where.getClassName() + "." + where.getMethodName());
		}
		for (ReactPackage reactPackage : JsSide.packagesOf(app)) {
			String name = reactPackage.getClass().getSimpleName();
			// Packages of this kind make their modules one by one on request by name, so they are
			// reported and skipped rather than enumerated.
			if (reactPackage instanceof BaseReactPackage) {
				System.out.println(name + ": React Native's own modules, made one by one by name; none is the app's");
				continue;
			}
			// initialize() runs before the module is stored, as React Native does before first
			// use; NotificationsPackage, for instance, yields two modules here.
			for (NativeModule module : reactPackage.createNativeModules(context)) {
				module.initialize();
				modules.put(module.getName(), module);
				System.out.println(name + " -> " + module.getName());
			}
		}
	}

	private void dateUtils() {
		// If no package registered this name, the lookup returns null and the call below throws
		// NullPointerException; the same holds for every lookup in this class.
		DateUtilsModule dateUtils = (DateUtilsModule) modules.get("DateUtilsModule");
		// Keys are labels chosen by the caller; each value is a date skeleton that the module
		// turns into a pattern for the given locale.
		JavaOnlyMap skeletons = JavaOnlyMap.of("day", "yMd", "month", "MMMMy", "time", "jm");
		// A new Answer per locale, so each printout shows only that call's outcome.
		for (String locale : new String[] {"fr", "en"}) {
			Answer answer = new Answer();
			dateUtils.getLocalizedDateFormatsFromSkeletons(skeletons, locale, answer);
			System.out.println("DateUtilsModule.getLocalizedDateFormatsFromSkeletons(" + skeletons + ", " + locale + ") " + answer);
		}
	}

	private void contactsPicker() {
		ContactsPickerModule picker = (ContactsPickerModule) modules.get("ContactsPickerModule");
		Answer answer = new Answer();
		picker.getContactPhoneNumber(answer);
		System.out.println("ContactsPickerModule.getContactPhoneNumber, no contacts provider: " + answer);

		// Registering the provider under ContactsContract.AUTHORITY makes the module's queries
		// reach it; the second contact has two numbers, and only its Uri is kept to be returned as
		// the pick.
		ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		provider.addContact("Alice Martin", "+33 6 12 34 56 78");
		Uri bruno = provider.addContact("Bruno Petit", "+33 6 98 76 54 32", "+33 1 40 00 00 00");
		answer = new Answer();
		picker.getContactPhoneNumber(answer);
		System.out.println("ContactsPickerModule.getContactPhoneNumber, contacts permission not granted: " + answer);
		// Granting READ_CONTACTS on the application is what lets the next calls go on to launch
		// the picker.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		for (boolean picked : new boolean[] {true, false}) {
			answer = new Answer();
			picker.getContactPhoneNumber(answer);
			// The picker was started for a result from the resumed activity; its request code must
			// be echoed back so the module can match the result to its pending call.
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			System.out.println("ContactsPickerModule.getContactPhoneNumber starts " + started.intent + " for request " + started.requestCode);
			// The picker app answers, and React Native hands its result to the context.
			if (picked) {
				// RESULT_OK with the contact's Uri as data takes the picked path.
				context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, new Intent().setData(bruno));
			} else {
				// RESULT_CANCELED with no data takes the cancelled path.
				context.onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null);
			}
			System.out.println("  " + (picked ? "picked " + bruno : "cancelled") + ": " + answer);
		}
	}

	/** DigitalPinModule against the PIN server stand-in (stubs/pins.properties). */
	private void digitalPin() throws Exception {
		DigitalPinModule pin = (DigitalPinModule) modules.get("DigitalPinModule");
		// The server reads its cards from stubs/pins.properties; baseUrl is taken once, so every
		// later call, including the one after stop, aims at the same address.
		PinServer server = new PinServer(Paths.get("stubs/pins.properties"), 0, 20);
		String url = server.baseUrl();
		try {
			// getPin comes first, since the next two calls act on the session it opens.
			System.out.println("DigitalPinModule.getPin CARD-0002 at " + url + ": " + call(p -> pin.getPin(pinRequest(url, "CARD-0002"), p)));
			System.out.println("DigitalPinModule.getTimeToReadPIN: " + call(pin::getTimeToReadPIN));
			pin.pinWasDisplayed();
			// Reads the server's first session; at this point only the CARD-0002 request has
			// reached the server.
			PinServer.Session session = server.sessions.values().iterator().next();
			// pinWasDisplayed reaches the server asynchronously, so this polls at most 500 times
			// at 10 ms, about 5 seconds, for the displayed flag before printing the session.
			for (int i = 0; i < 500 && !session.displayed; i++) {
				Thread.sleep(10);
			}
			System.out.println("DigitalPinModule.pinWasDisplayed: the server's session: " + session);
			System.out.println("DigitalPinModule.getPin CARD-4242 (unknown): " + call(p -> pin.getPin(pinRequest(url, "CARD-4242"), p)));
			// Appending /wrong makes the server answer HTTP 404, which call shows as the
			// exception's error code and message.
			System.out.println("DigitalPinModule.getPin at " + url + "/wrong (HTTP 404): " + call(p -> pin.getPin(pinRequest(url + "/wrong", "CARD-0001"), p)));
		} finally {
			// stop sits in finally so the server is shut down even when a call throws.
			server.stop();
		}
		// Runs after stop against the same url, to show getPin failing when nothing answers.
		System.out.println("DigitalPinModule.getPin with the server down: " + call(p -> pin.getPin(pinRequest(url, "CARD-0001"), p)));
	}

	// Only url and card vary; every other field is a fixed sample value, the signature included as
	// given.
	private static JavaOnlyMap pinRequest(String url, String card) {
		return JavaOnlyMap.of("URL", url, "CARD_ID", card, "REQ_REF", "REQ-1", "CU_REF", "ISSUER-1", "PROV_ID", "PROV-1",
				"BASE64_SIGNATURE", "c2lnbmF0dXJl", "SERVICE_TYPE", "PIN", "LA", "en", "TIME", "20250101120000");
	}

	/** Calls a module method with a promise and runs the main looper until it settles, as the bridge would. */
	private static Answer call(Consumer<Promise> method) throws InterruptedException {
		// Passed to the method as its promise; its settled flag and value are what the loop below
		// and the caller read.
		Answer answer = new Answer();
		method.accept(answer);
		// Each round idles the main looper and sleeps 10 ms, at most 3000 rounds or about 30
		// seconds, so work posted back to the main thread can settle the answer; one that never
		// settles is returned unsettled.
		for (int i = 0; i < 3000 && !answer.settled; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A rejection carrying a SelraLiaApiException is replaced by its errorCode and message, so
		// the printout shows the API's own code and text.
		if (answer.value instanceof SelraLiaApiException) {
			answer.value = ((SelraLiaApiException) answer.value).errorCode + " " + ((SelraLiaApiException) answer.value).getMessage();
		}
		return answer;
	}

	private void notificationsPermissions() {
		RNNotificationsPermissionsModule permissions = (RNNotificationsPermissionsModule) modules.get("RNNotificationsPermissionsModule");
		for (boolean enabled : new boolean[] {true, false}) {
			// The enabled flag is set before each check, so each answer reflects exactly that
			// state, on then off.
			shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(enabled);
			Answer answer = new Answer();
			permissions.checkNotificationPermission(answer);
			System.out.println("notifications " + (enabled ? "on" : "off") + ": RNNotificationsPermissionsModule.checkNotificationPermission " + answer);
		}
	}

	private void pushwoosh() {
		PushwooshModule pushwoosh = (PushwooshModule) modules.get("PushwooshModule");
		Answer answer = new Answer();
		// initListener is set up first; the two messages that follow are then expected to show up
		// in context.events as events for JavaScript.
		pushwoosh.initListener(answer);
		System.out.println("PushwooshModule.initListener " + answer);
		PushwooshInbox.messageArrived("Your new card is on its way");
		PushwooshInbox.messageArrived("Your statement is ready");
		System.out.println("  two messages arrive; events to JavaScript: " + context.events);
	}

	private void inAppReview() {
		InAppReviewModule review = (InAppReviewModule) modules.get("InAppReviewModule");
		// Two calls in a row compare what each stores under LAST_REQUESTED_APP_STORE_REVIEW and
		// whether each launched the review flow.
		for (int call = 1; call <= 2; call++) {
			// Cleared before each call so the list names only the activities that call launched
			// on.
			ShadowReviewManagerFactory.launchedOn.clear();
			review.requestReview();
			// Idling the main looper lets the review flow's posted callbacks run before the stored
			// time and launches are read.
			shadowOf(Looper.getMainLooper()).idle();
			// Reads 0 when the key was never stored.
			long last = PreferenceManager.getDefaultSharedPreferences(app).getLong("LAST_REQUESTED_APP_STORE_REVIEW", 0L);
			System.out.println("InAppReviewModule.requestReview #" + call + " at " + System.currentTimeMillis() + ": last request stored "
					+ last + ", review flow launched on " + (ShadowReviewManagerFactory.launchedOn.isEmpty() ? "none"
					: ShadowReviewManagerFactory.launchedOn + " (current activity " + activity + ")"));
		}
	}

	private void appToApp() {
		AppToAppModule appToApp = (AppToAppModule) modules.get("AppToAppModule");
		// NO_WRAP keeps the Base64 text on one line; it is passed as EXTRA_TEXT.
		String payload = Base64.encodeToString("{\"tokenUniqueReference\":\"DWSPMC000000000132d72d4fcb2f4136a0532d3093ff1a45\"}".getBytes(), Base64.NO_WRAP);
		for (boolean verified : new boolean[] {true, false}) {
			ActivityController<AppToAppActivity> controller = Robolectric.buildActivity(AppToAppActivity.class,
					new Intent().putExtra(Intent.EXTRA_TEXT, payload));
			// The calling package is set before setup, so it is already in place while the
			// activity is created.
			shadowOf(controller.get()).setCallingPackage("com.google.android.gms");
			AppToAppActivity screen = controller.setup().get();
			System.out.println("AppToAppActivity started by com.google.android.gms: JavaScript app " + ShadowReactActivityDelegate.appKey
					+ " gets launch options " + ShadowReactActivityDelegate.launchOptions);
			// Resuming the screen on the context makes it the current activity, so
			// finishAppToAppActivity acts on it and not on the plain activity.
			context.onHostResume(screen);
			appToApp.finishAppToAppActivity(verified);
			System.out.println("  AppToAppModule.finishAppToAppActivity(" + verified + "): finishing " + screen.isFinishing() + ", result "
					+ shadowOf(screen).getResultCode() + " " + shadowOf(screen).getResultIntent().getStringExtra("BANKING_APP_ACTIVATION_RESPONSE"));
		}
		// appKey is reset so the print below shows whether this start loaded a JavaScript app at
		// all.
		ShadowReactActivityDelegate.appKey = null;
		// No calling package is set and only create() runs, which is enough to see whether the
		// activity finishes straight away.
		AppToAppActivity screen = Robolectric.buildActivity(AppToAppActivity.class, new Intent().putExtra(Intent.EXTRA_TEXT, payload)).create().get();
		System.out.println("AppToAppActivity started by another caller: finishing " + screen.isFinishing() + ", result " + shadowOf(screen).getResultCode()
				+ ", JavaScript app " + (ShadowReactActivityDelegate.appKey == null ? "not loaded" : ShadowReactActivityDelegate.appKey));
	}
}
