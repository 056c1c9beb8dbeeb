/*
 * Lets JavaScript ask whether the app may currently show notifications.
 * checkNotificationPermission resolves a promise with that boolean and has no rejection path.
 */
package com.ixdania.comptenickel;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNNotificationsPermissionsModule extends ReactContextBaseJavaModule {
    public RNNotificationsPermissionsModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "RNNotificationsPermissionsModule";
    }

    @ReactMethod
    public void checkNotificationPermission(Promise promise) {
        // Built from the application context on each call, so the answer reflects the setting at
        // call time rather than a cached value.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this.getReactApplicationContext());

        promise.resolve(notificationManagerCompat.areNotificationsEnabled());
    }
}
