package com.rallarix.selector.model

import com.rallarix.selector.platform.InstalledApp

/**
 * Result of available applications retrieval.
 */
internal sealed interface GetAvailablePaymentAppsResult {
    /**
     * Result of successful retrieval of available app.
     */
    data class Success(val availableApps: List<InstalledApp>) : GetAvailablePaymentAppsResult

    /**
     * Result of failed retrieval of available apps.
     * @param returnControlToApp Indicates if Selector should return control to the calling app.
     */
    data class Failure(val returnControlToApp: Boolean = true) : GetAvailablePaymentAppsResult
}
