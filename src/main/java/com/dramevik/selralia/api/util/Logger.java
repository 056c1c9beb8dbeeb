package com.dramevik.selralia.api.util;

import android.app.Application;
import android.util.Log;

import com.dramevik.selralia.api.R;

/**
 * Helper function to display log messages or warning. Only log messages are muted in case the DEBUG in the ApplicationContext is set to false.
 *
 */
public abstract class Logger {
	/**
	 * Return the application name from the resources, or the process name if it cannot be read.
	 */
	public static String getAppName() {
		// When context is unset, getString throws, so the process name is used as the log tag
		// instead.
		try {
			return ApplicationContext.getString(R.string.app_name);
		} catch (Exception e) {
			return Application.getProcessName();
		}
	}

	/**
	 * Transform the source object into a String tag
	 */
	public static String toTag(Object source) {
		// A null source gives "DEFAULT", a String is used as given, and anything else is tagged by
		// its class simple name.
		if (source == null)
			return "DEFAULT";
		if (source instanceof String)
			return (String) source;

		return source.getClass().getSimpleName();
	}

	/**
	 * Print a DEBUG trace
	 */
	public static void v(Object source, String message) {
		// isDEBUG returns false, so verbose traces are never printed; w always prints.
		if (ApplicationContext.isDEBUG()) {
			Log.v(getAppName(), toTag(source) + " - " + message);
		}
	}

	/**
	 * Print a WARNING trace, whatever setting is the DEBUG
	 */
	public static void w(Object source, String message) {
		Log.w(getAppName(), toTag(source) + " - " + message);
	}

}
