/*
 * Sealed set of selector screen events, with Finish as one of them.
 */
package com.rallarix.selector.screen

sealed interface SelectorEvent {
    data object Finish: SelectorEvent
}
