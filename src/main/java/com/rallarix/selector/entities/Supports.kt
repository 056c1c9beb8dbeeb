/*
 * Serializable holder for one boolean flag, pq, read by kotlinx.serialization.
 */
package com.rallarix.selector.entities

import kotlinx.serialization.Serializable

@Serializable
data class Supports(val pq: Boolean)
