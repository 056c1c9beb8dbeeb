package com.rallarix.selector.android

public object ContextProviderInitializer {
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
