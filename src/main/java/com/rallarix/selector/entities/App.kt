/*
 * Serializable app record whose package name is read from, and written to, the "package" key.
 */
package com.rallarix.selector.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class App (
    val schemes: Schemes,
    @SerialName("package")
    val packageName: String,
    val supports : Supports
)
