/*
 * Four internal environments, each paired with its lowercase name string.
 */
package com.rallarix.selector.entities

internal enum class InternalEnvironment(val environmentName: String) {
    PRODUCTION("production"),

    BETA("beta"),

    PREPRODUCTION("preproduction"),

    ACCEPTANCE("acceptance");
}
