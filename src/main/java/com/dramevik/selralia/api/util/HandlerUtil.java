/*
 * Returns a new Handler bound to the main thread's looper on each call.
 */
package com.dramevik.selralia.api.util;

import android.os.Handler;
import android.os.Looper;

public abstract class HandlerUtil {

	public static Handler getUIHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
