/*
 * Serializable key set whose keys array decodes into Jwk entries.
 */
package com.rallarix.selector.entities

import kotlinx.serialization.Serializable

@Serializable
data class Jwks(
    val keys: List<Jwk>,
)
