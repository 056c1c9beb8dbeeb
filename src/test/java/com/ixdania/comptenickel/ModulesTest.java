/*
 * Each test takes a module from the map filled in startModules and reads its answer through
 * JsSide.Answer promises or JsSide.Context events. Robolectric supplies the contacts provider,
 * permissions, notification setting, preferences and activity results. The review factory shadow
 * records each activity a review flow launches on, and the activity delegate shadow records the
 * app key and launch options the token screen would hand to JavaScript.
 */
package com.ixdania.comptenickel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Base64;

import com.android.providers.contacts.ContactsProvider;
import com.facebook.react.BaseReactPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.ixdania.comptenickel.JsSide.Answer;
import com.ixdania.comptenickel.JsSide.ShadowReactActivityDelegate;
import com.ixdania.comptenickel.JsSide.ShadowReviewManagerFactory;
import com.ixdania.comptenickel.apptoapp.AppToAppActivity;
import com.ixdania.comptenickel.apptoapp.AppToAppModule;
import com.ixdania.comptenickel.contacts.ContactsPickerModule;
import com.ixdania.comptenickel.dateutils.DateUtilsModule;
import com.ixdania.comptenickel.inappreview.InAppReviewModule;
import com.pushwoosh.inbox.PushwooshInbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The app's modules, each made by its package from the app's start and called as JavaScript would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JsSide.ShadowArguments.class, ShadowReactActivityDelegate.class, ShadowReviewManagerFactory.class})
public class ModulesTest {
	// One day in milliseconds, 86,400,000, so daysAgo * DAY moves a stored time by whole days.
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
	private final JsSide.Context context = new JsSide.Context(app);
	// JUnit makes a new instance per test, so this map, the context and the activity start fresh
	// each time.
	private final Map<String, NativeModule> modules = new HashMap<>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void startModules() throws Exception {
		// Resuming the host with the activity makes it the context's current activity, which the
		// picker and the review flow launch from.
		context.onHostResume(activity);
		for (ReactPackage reactPackage : JsSide.packagesOf(app)) {
			// Packages extending BaseReactPackage are skipped. Only modules from the other
			// packages land in the map, and a repeated name replaces the earlier module.
			if (!(reactPackage instanceof BaseReactPackage)) {
				reactPackage.createNativeModules(context).forEach(module -> modules.put(module.getName(), module));
			}
		}
	}

	@Test
	public void theAppsStartListsEveryModule() {
		// containsAll only asks that these names be present; other modules may be in the map too.
		assertTrue(modules.keySet().containsAll(Arrays.asList("AppToAppModule", "ContactsPickerModule", "DateUtilsModule", "DigitalPinModule",
				"InAppReviewModule", "PushwooshModule", "RNNotificationsPermissionsModule")));
	}

	@Test
	public void datePatternsFollowTheLocale() {
		Answer answer = new Answer();
		((DateUtilsModule) modules.get("DateUtilsModule")).getLocalizedDateFormatsFromSkeletons(JavaOnlyMap.of("day", "yMd"), "fr", answer);
		// The skeleton "yMd" under the French locale becomes day/month/year with a two-digit day
		// and month.
		assertEquals(JavaOnlyMap.of("day", "dd/MM/y"), answer.value);
	}

	@Test
	public void pickedContactGivesItsNameAndPhoneNumbers() {
		ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		Uri contact = provider.addContact("Bruno Petit", "+33 6 98 76 54 32", "+33 1 40 00 00 00");
		// pick delivers the contact URI as the picked result; the answer lists both numbers in the
		// order they were added.
		Answer answer = pick(Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("{displayName=Bruno Petit, phoneNumbers=[+33 6 98 76 54 32, +33 1 40 00 00 00]}", String.valueOf(answer.value));
	}

	@Test
	public void pickerRejectsWhatGivesNoContact() {
		// With no permission the promise is rejected before any activity starts, so pick skips the
		// result; adding a contacts provider does not change that.
		assertEquals("E_CONTACT_PERMISSION", pick(Activity.RESULT_OK, null).code);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		assertEquals("E_CONTACT_PERMISSION", pick(Activity.RESULT_OK, null).code);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Once permission is granted, a cancelled result and an OK result without data both reject
		// with the same message.
		assertEquals("activity stopped", pick(Activity.RESULT_CANCELED, null).value);
		assertEquals("activity stopped", pick(Activity.RESULT_OK, null).value);
		Answer missing = pick(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "9")));
		assertEquals("E_CONTACT_NOT_FOUND no contact found", missing.code + " " + missing.value);

		Answer otherRequest = new Answer();
		((ContactsPickerModule) modules.get("ContactsPickerModule")).getContactPhoneNumber(otherRequest);
		// A result under request code 1 is not taken as the picker's, so that promise stays
		// pending.
		context.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);
		assertFalse(otherRequest.settled);
	}

	private Answer pick(int resultCode, Intent data) {
		Answer answer = new Answer();
		((ContactsPickerModule) modules.get("ContactsPickerModule")).getContactPhoneNumber(answer);
		// A settled promise means no picker was started; otherwise the result is sent under the
		// request code the picker was started with.
		if (!answer.settled) {
			int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
			context.onActivityResult(activity, requestCode, resultCode, data);
		}
		return answer;
	}

	@Test
	public void notificationPermissionFollowsTheSetting() {
		Answer on = new Answer();
		((RNNotificationsPermissionsModule) modules.get("RNNotificationsPermissionsModule")).checkNotificationPermission(on);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		Answer off = new Answer();
		((RNNotificationsPermissionsModule) modules.get("RNNotificationsPermissionsModule")).checkNotificationPermission(off);
		assertEquals(Arrays.asList(true, false), Arrays.asList(on.value, off.value));
	}

	@Test
	public void arrivingMessagesSendTheUnreadCountToJavaScript() {
		Answer answer = new Answer();
		((PushwooshModule) modules.get("PushwooshModule")).initListener(answer);
		// initListener resolves at once; each later arrival emits unreadMessageCount with the
		// running count through the context's recording emitter.
		assertTrue(answer.settled);
		PushwooshInbox.messageArrived("Your new card is on its way");
		PushwooshInbox.messageArrived("Your statement is ready");
		assertEquals(Arrays.asList("unreadMessageCount 1", "unreadMessageCount 2"), context.events);
	}

	@Test
	public void reviewIsAskedAtMostEvery122Days() {
		InAppReviewModule review = (InAppReviewModule) modules.get("InAppReviewModule");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		ShadowReviewManagerFactory.launchedOn.clear();
		long before = System.currentTimeMillis();
		review.requestReview();
		// The review flow completes on the main looper, so it is idled before the stored time and
		// the launches are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preferences.getLong("LAST_REQUESTED_APP_STORE_REVIEW", 0L) >= before);
		assertEquals(Arrays.asList(activity), ShadowReviewManagerFactory.launchedOn);

		// 121 days ago and one day ahead are both too recent and leave the stored time unchanged;
		// only 123 days ago lets a new request through and overwrite it.
		for (long daysAgo : new long[] {121, -1, 123}) {
			long stored = System.currentTimeMillis() - daysAgo * DAY;
			preferences.edit().putLong("LAST_REQUESTED_APP_STORE_REVIEW", stored).commit();
			review.requestReview();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(daysAgo == 123, preferences.getLong("LAST_REQUESTED_APP_STORE_REVIEW", 0L) != stored);
		}
		// Launched for the first request and the one 123 days on, each time on the current activity.
		assertEquals(Arrays.asList(activity, activity), ShadowReviewManagerFactory.launchedOn);
	}

	@Test
	public void tokenScreenAnswersGooglePlayServices() {
		for (boolean verified : new boolean[] {true, false}) {
			AppToAppActivity screen = startTokenScreen("com.google.android.gms", "{\"tokenUniqueReference\":\"DWSPMC0001\"}").setup().get();
			assertEquals("DWSPMC0001", ShadowReactActivityDelegate.launchOptions.getString("tokenRef"));
			context.onHostResume(screen);
			((AppToAppModule) modules.get("AppToAppModule")).finishAppToAppActivity(verified);
			assertTrue(screen.isFinishing());
			// true ends with RESULT_OK and "approved", false with RESULT_CANCELED and "declined".
			assertEquals(verified ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
			assertEquals(verified ? "approved" : "declined", shadowOf(screen).getResultIntent().getStringExtra("BANKING_APP_ACTIVATION_RESPONSE"));
		}
	}

	@Test
	public void tokenScreenRefusesOtherCallersAndBadPayloads() {
		// A missing caller with no payload, a missing caller with a valid payload, and the right
		// caller whose JSON lacks tokenUniqueReference.
		String[][] callersAndPayloads = {{null, null}, {null, "{\"tokenUniqueReference\":\"DWSPMC0001\"}"}, {"com.google.android.gms", "{}"}};
		for (String[] callerAndPayload : callersAndPayloads) {
			// appKey is cleared first, so a load from an earlier screen can't hide that this one
			// never started the JavaScript app.
			ShadowReactActivityDelegate.appKey = null;
			AppToAppActivity screen = startTokenScreen(callerAndPayload[0], callerAndPayload[1]).create().get();
			assertTrue(screen.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
			assertNull(ShadowReactActivityDelegate.appKey);
		}
	}

	private ActivityController<AppToAppActivity> startTokenScreen(String callingPackage, String json) {
		Intent intent = new Intent();
		if (json != null) {
			// The JSON goes base64-encoded without line breaks into EXTRA_TEXT; a null json leaves
			// the extra out.
			intent.putExtra(Intent.EXTRA_TEXT, Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
		}
		ActivityController<AppToAppActivity> controller = Robolectric.buildActivity(AppToAppActivity.class, intent);
		// The calling package is set on the unstarted activity, before its create reads it.
		shadowOf(controller.get()).setCallingPackage(callingPackage);
		return controller;
	}
}
