/*
 * Serializable wrapper around a single required string field, pq.
 */
package com.rallarix.selector.entities

import kotlinx.serialization.Serializable

@Serializable
data class Schemes(
    val pq: String,
)
