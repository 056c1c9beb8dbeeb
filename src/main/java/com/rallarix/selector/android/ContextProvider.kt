/*
 * Set by ContextProviderInitializer; reading before then throws
 * UninitializedPropertyAccessException.
 */
package com.rallarix.selector.android

import android.content.Context

public lateinit var applicationContext: Context
