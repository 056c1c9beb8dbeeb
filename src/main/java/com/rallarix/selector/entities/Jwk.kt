/*
 * Holds one JSON Web Key; kotlinx decoding fails if any field is absent.
 */
package com.rallarix.selector.entities

import kotlinx.serialization.Serializable

@Serializable
data class Jwk(
    val kid: String,
    val kty: String,
    val crv: String,
    val use: String,
    val x: String,
    val y: String,
    val x5c: List<String>,
)
