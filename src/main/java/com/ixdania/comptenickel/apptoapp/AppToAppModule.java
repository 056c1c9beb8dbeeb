/*
 * Lets JavaScript end the current activity with a verification outcome: an approval finishes it
 * with RESULT_OK, a refusal with RESULT_CANCELED, and either way the returned intent carries a
 * text answer.
 */
package com.ixdania.comptenickel.apptoapp;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AppToAppModule extends ReactContextBaseJavaModule {

    public AppToAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppToAppModule";
    }

    @ReactMethod
    public void finishAppToAppActivity(boolean isVerificationOk) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            Intent returnIntent = new Intent();
            // The caller reads this extra as "approved" or "declined", matching the result code
            // set on the next line; when no activity is current, nothing is set or finished.
            returnIntent.putExtra("BANKING_APP_ACTIVATION_RESPONSE",
                    isVerificationOk ? "approved" : "declined");
            currentActivity.setResult(isVerificationOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED, returnIntent);
            currentActivity.finish();
        }
    }
}
