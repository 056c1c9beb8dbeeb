/*
 * Error events form a sealed tree under Event, split into configuration, technical and network
 * groups, and each leaf is a singleton data object carrying a code string. Event writes toString()
 * into its parcel, so each leaf's toString is the text the listener receives. Config leaves return
 * a readable sentence, while Technical and Network leaves return their code behind a prefix.
 */
package com.rallarix.selector.entities

/**
 * Error events reported by the Selector
 */
internal sealed class Error(private val errorCode: String): Event() {

    /**
     * The code passed here stays private, so a Config error exposes only its message text and
     * never its code.
     */
    internal sealed class Config(private val errorCode: String) : Error(errorCode) {
        /**
         * Each data object's override replaces the generated toString, so DeeplinkEmpty renders as
         * its sentence rather than its name.
         */
        internal data object DeeplinkEmpty : Config("DeeplinkEmpty") {
            override fun toString() = "Passed in deeplink was empty."
        }

        internal data object AppSchemeNotSet : Config("AppSchemeNotSet") {
            override fun toString() = "App scheme must be set! Please call Selector.initialize() from your application class."
        }

        internal data object NoAppsFound : Config("NoAppsFound") {
            override fun toString() = "No apps found to handle the payment deeplink."
        }
    }

    /**
     * errorCode is public here, and toString shows the code behind a "Technical error:" prefix
     * (final, so the data objects don't generate their own).
     */
    internal sealed class Technical(val errorCode: String) : Error(errorCode) {
        final override fun toString() = "Technical error: $errorCode"

        internal data object AT10 : Technical("AT10")
        internal data object AT11 : Technical("AT11")
        internal data object AT12 : Technical("AT12")
        internal data object AT13 : Technical("AT13")
        internal data object AT14 : Technical("AT14")
        internal data object AT15 : Technical("AT15")
        internal data object AT20 : Technical("AT20")
        internal data object AT21 : Technical("AT21")
        internal data object AT22 : Technical("AT22")
        internal data object AT23 : Technical("AT23")
        internal data object AT24 : Technical("AT24")
        internal data object AT31 : Technical("AT31")
        internal data object AT32 : Technical("AT32")
        internal data object AT40 : Technical("AT40")
    }

    /**
     * Network mirrors Technical: the code is public and the final toString yields, for example,
     * "Network error: AN3" for AN3.
     */
    internal sealed class Network(val errorCode: String) : Error(errorCode) {
        final override fun toString() = "Network error: $errorCode"

        data object AN1 : Network("AN1")
        data object AN2 : Network("AN2")
        data object AN3 : Network("AN3")
        data object AN4 : Network("AN4")
        data object AN5 : Network("AN5")
    }
}
