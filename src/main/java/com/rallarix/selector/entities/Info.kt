/*
 * Info events render debug text through toString, and Event writes that text to the parcel. Each
 * event keeps its data private, so only that text leaves the object. Closing has no data, so it is
 * a single data object, while the other events are data classes compared by their fields.
 */
package com.rallarix.selector.entities

/**
 * Debug information that can help understand how the Selector works
 */
internal sealed class Info: Event() {
    data class AppsFound(private val packageNames: List<String>): Info() {
        override fun toString(): String {
            // Sorting makes the text independent of discovery order, so [b, a] prints as [a, b].
            // The stored list keeps its own order.
            return "Eligible app(s) found: ${packageNames.sorted()}"
        }
    }

    data class DeeplinkLaunched(private val packageName: String, private val deeplink: String): Info() {
        override fun toString(): String {
            return "Directing user to $packageName using deeplink: $deeplink"
        }
    }

    data class UserDidSelect(private val packageName: String): Info() {
        override fun toString(): String {
            return "User has selected app: $packageName"
        }
    }

    data object Closing: Info() {
        override fun toString(): String {
            return "Closing Selector UI."
        }
    }

    data class SelectorStarted(private val deeplink: String): Info() {
        override fun toString(): String {
            return "Launching Selector for deeplink: $deeplink"
        }
    }
}
