package com.ixdania.comptenickel.apptoapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class AppToAppActivity extends ReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // if this activity is not launched by Google Play Services, exit
    String callingPackage = getCallingPackage();
    // getCallingPackage is only non-null when the activity was started for a result, so a plain
    // start is also refused here, before the delegate reads the payload or loads the app.
    if(!"com.google.android.gms".equals(callingPackage)) {
      setResult(RESULT_CANCELED);
      finish();
    }
    super.onCreate(savedInstanceState);
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  protected String getMainComponentName() {
    return "NickelAppToAppVerification";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, which passes the token reference
   * from the launching intent to the JavaScript side as launch options.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected Bundle getLaunchOptions() {
        // EXTRA_TEXT carries Base64-encoded JSON; the field tokenUniqueReference is handed to
        // JavaScript as the launch option tokenRef.
        String tokenPayload = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // A refused caller's payload is not read; a caller that sends no payload gets none.
        if (tokenPayload == null || isFinishing()) {
          return null;
        }
        String decodedJsonPayload = new String(Base64.decode(tokenPayload, Base64.DEFAULT));

        Bundle bundle = new Bundle();
        try {
          JSONObject json = new JSONObject(decodedJsonPayload);
          String tokenUniqueReference = json.getString("tokenUniqueReference");
          bundle.putString("tokenRef", tokenUniqueReference);
        } catch (JSONException e) {
          // A payload that is not JSON or lacks tokenUniqueReference cancels, as a refused caller.
          setResult(RESULT_CANCELED);
          finish();
          return null;
        }
        return bundle;
      }

      @Override
      protected void loadApp(String appKey) {
        // A finishing screen (refused caller or bad payload) starts no JavaScript app.
        if (!isFinishing()) {
          super.loadApp(appKey);
        }
      }
    };
  }
}
