package com.rallarix.selector.logging

import android.util.Log
import com.rallarix.selector.Selector
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.Info

/**
 * Handles logging.
 */
class Logger(private val logLevel: Selector.LogLevel, private val eventListener: ((Any) -> Unit)?) {
    private companion object {
        /**
         * Tag used for Android's [Log].
         */
        const val LOG_TAG = "Selector"
    }

    /**
     * Log an info message.
     * @param info The info message to log.
     */
    internal fun logInfo(info: Info) {

        // Info reaches Android's log only at VERBOSE, but the listener receives it at every level.
        if (logLevel == Selector.LogLevel.VERBOSE) {
            Log.i(LOG_TAG, info.toString())
        }
        eventListener?.invoke(info)
    }

    /**
     * Log an error message.
     * @param error The error to log.
     */
    internal fun logError(error: Error) {
        // Errors are written at every level except NONE, and the listener always receives them.
        if (logLevel != Selector.LogLevel.NONE) {
            Log.e(LOG_TAG, error.toString())
        }
        eventListener?.invoke(error)
    }
}
