/*
 * Process-wide settings written by Selector.initialize; before it runs, appScheme and
 * eventListener are null, environment PRODUCTION, log level NONE.
 */
package com.rallarix.selector

import android.os.Parcelable
import com.rallarix.selector.entities.InternalEnvironment

public object SelectorState {
  public final var appScheme: String? = null

  internal final var environment: InternalEnvironment = InternalEnvironment.PRODUCTION

  public final var logLevel: Selector.LogLevel = Selector.LogLevel.NONE

  public final var eventListener: (Parcelable.() -> Unit)? = null
}
