/*
 * Asks the Play in-app review flow to show a rating prompt, at most once every 122 days. Each call
 * checks a timestamp kept in the default shared preferences; if the wait has passed, the time is
 * stored at once, then a ReviewInfo is requested and, once it arrives and an activity is current,
 * the review flow is launched over that activity. Nothing is returned to JavaScript, and the
 * stored time counts even when the flow later fails or is never shown.
 */
package com.ixdania.comptenickel.inappreview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class InAppReviewModule extends ReactContextBaseJavaModule {
    private final Context context;
    // 122 days
    private final long minimumMillisecondSinceLastReview = 1000L * 122 * 24 * 60 * 60;

    public InAppReviewModule(ReactApplicationContext reactContext) {
        super(reactContext);

        context = reactContext;
    }

    @Override
    public String getName() {
        return "InAppReviewModule";
    }

    // Stores the time of this request when it is allowed
    private boolean hasEnoughTimePassedSinceLastRequest() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        long now = System.currentTimeMillis();
        long lastRequest = preferences.getLong("LAST_REQUESTED_APP_STORE_REVIEW", 0L);
        // Zero means no request was stored yet. With a request at time T, a call at T plus 100
        // days returns false, and one at exactly T plus 122 days returns true.
        if (lastRequest != 0L && now < lastRequest + minimumMillisecondSinceLastReview) {
            return false;
        }
        // The time is written before the review flow is attempted, so a failed request still
        // starts a new 122-day wait.
        editor.putLong("LAST_REQUESTED_APP_STORE_REVIEW", now);
        editor.apply();
        return true;
    }

    @ReactMethod
    public void requestReview() {
        if (hasEnoughTimePassedSinceLastRequest()) {

            ReviewManager manager = ReviewManagerFactory.create(context);

            // Request the ReviewInfo object
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // Runs once the ReviewInfo request ends; on failure nothing more happens.
            request.addOnCompleteListener((task) -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Activity currentActivity = getCurrentActivity();
                    // The activity may be gone by the time the request completes; then the prompt
                    // is skipped while the stored time stays.
                    if (currentActivity == null) {
                        return;
                    }

                    // Launch the review flow
                    manager.launchReviewFlow(currentActivity, reviewInfo);
                }
            });

        }

    }
}
