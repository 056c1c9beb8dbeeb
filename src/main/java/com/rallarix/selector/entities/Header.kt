/*
 * Serializable header holding a private alg value and a public kid.
 */
package com.rallarix.selector.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class Header(
    private val alg: String,
    val kid: String
)
