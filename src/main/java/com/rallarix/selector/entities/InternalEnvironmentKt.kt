/*
 * Converts the public Selector.Environment to InternalEnvironment one to one. BETA and ACCEPTANCE
 * are never returned by this conversion.
 */
@file:JvmName("InternalEnvironmentKt")

package com.rallarix.selector.entities

import com.rallarix.selector.Selector

internal fun Selector.Environment.toInternalEnvironment(): InternalEnvironment {
    return when (this) {
        Selector.Environment.PRODUCTION -> InternalEnvironment.PRODUCTION
        Selector.Environment.PREPRODUCTION -> InternalEnvironment.PREPRODUCTION
    }
}
