/*
 * Selector screen state: Loading, or Loaded carrying the list of installed apps.
 */
package com.rallarix.selector.screen

import com.rallarix.selector.platform.InstalledApp

internal sealed class SelectorUiState {
    data object Loading : SelectorUiState()

    data class Loaded(
        val installedApps: List<InstalledApp>,
    ) : SelectorUiState()
}
