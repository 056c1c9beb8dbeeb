package com.dramevik.selralia.api.util;

import android.content.Context;

/**
 * Holds the application context so that values such as the string resources of the library
 * can be read from it.
 */
public abstract class ApplicationContext {

	public static Context context;

	/**
	 * Tells whether the DEBUG mode is enabled.
	 */
	public static boolean isDEBUG() {
		return false;
	}

	/**
	 * Throws while context is still null, so context must be set before any resource is read
	 * through this class.
	 */
	public static Context getContext() {
		if (context == null)
			throw new RuntimeException("Context not available, AppContext is not set");

		return context;
	}

	public static String getString(int value) {
		return getContext().getString(value);
	}
}
