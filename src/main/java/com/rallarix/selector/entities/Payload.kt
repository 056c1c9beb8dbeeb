/*
 * Module-internal serializable record holding App entries and pqPaymentURLs strings.
 */
package com.rallarix.selector.entities

import kotlinx.serialization.Serializable

@Serializable
internal data class Payload(
    val apps: List<App>,
    val pqPaymentURLs: List<String>,
)
