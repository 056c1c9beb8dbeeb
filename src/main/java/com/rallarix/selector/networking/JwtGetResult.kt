/*
 * Pairs a downloaded JWT body with its Last-Modified time in milliseconds.
 */
package com.rallarix.selector.networking

internal data class JwtGetResult(val jwt: String, val lastModified: Long)
