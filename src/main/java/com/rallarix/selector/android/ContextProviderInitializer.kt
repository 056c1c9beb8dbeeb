package com.rallarix.selector.android

import android.content.Context
import androidx.startup.Initializer

/**
 * An androidx.startup Initializer, run at the app's start (the Application calls create): sets the
 * applicationContext that the Selector reads.
 */
public class ContextProviderInitializer : Initializer<Unit> {
  override fun create(context: Context) {
    applicationContext = context.applicationContext
  }

  override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

  /**
   * Every instance compares equal, so hashCode returns one fixed constant.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ContextProviderInitializer) return false
    return true
  }

  override fun hashCode(): Int = 680143042

  override fun toString(): String = "ContextProviderInitializer"
}
