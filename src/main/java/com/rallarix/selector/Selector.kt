/*
 * Configures the SDK through one public entry point: initialize lowercases the app scheme, runs
 * the caller's block on a fresh Builder, then copies environment, log level and event listener
 * into the shared SelectorState.
 */
package com.rallarix.selector

import android.os.Parcelable
import com.rallarix.selector.entities.toInternalEnvironment
import com.rallarix.selector.model.DeeplinkHandler

public abstract class Selector protected constructor() {
  public enum class Environment {
    PRODUCTION,
    PREPRODUCTION
  }

  public enum class LogLevel {
    NONE,
    ERROR,
    VERBOSE
  }

  public companion object {
    public final fun initialize(appScheme: String, init: Selector.Builder.() -> Unit) {
      // Stored lowercased, so a scheme passed as "MyApp" is kept as "myapp".
      SelectorState.appScheme = appScheme.lowercase()
      val builder = Selector.Builder()
      // The block only sets Builder fields; options it never touches keep PRODUCTION, NONE and a
      // null listener.
      init(builder)
      SelectorState.environment = builder.environment.toInternalEnvironment()
      SelectorState.logLevel = builder.logLevel
      SelectorState.eventListener = builder.eventListener
    }

    /**
     * Builds a new DeeplinkHandler on each call and returns its nullable result unchanged.
     */
    public final fun customSchemeDeeplinkToPayconiqPaymentUrl(deeplink: String): String? =
        DeeplinkHandler().customSchemeDeeplinkToPayconiqPaymentUrl(deeplink)
  }

  public class Builder internal constructor() {
    internal var environment: Selector.Environment = Environment.PRODUCTION
      private set

    internal var logLevel: Selector.LogLevel = LogLevel.NONE
      private set

    internal var eventListener: (Parcelable.() -> Unit)? = null
      private set

    public final fun environment(value: Selector.Environment): Builder {
      this.environment = value
      return this
    }

    public final fun logLevel(value: Selector.LogLevel): Builder {
      this.logLevel = value
      return this
    }

    public final fun eventListener(value: Parcelable.() -> Unit): Builder {
      this.eventListener = value
      return this
    }
  }
}
