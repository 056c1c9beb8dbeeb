package com.rallarix.selector.model

import com.rallarix.selector.entities.Error
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.networking.NetworkProvider
import com.rallarix.selector.platform.PlatformActionsProvider
import com.rallarix.selector.storage.SelectorDataStore

/**
 * Finds the installed apps that can pay a deeplink, by the signed app list of the config server.
 */
internal class GetAvailablePaymentAppsUseCase(
    private val jwtProvider: JwtProvider,
    private val platformActionsProvider: PlatformActionsProvider,
    private val jsonProvider: JsonProvider,
    private val deeplinkHandler: DeeplinkHandler,
    private val networkProvider: NetworkProvider,
    private val selectorDataStore: SelectorDataStore,
    private val logger: Logger,
) {
    /**
     * Blocks on the network, so the caller runs it off the main thread. Every failing step has
     * logged its error already when Failure comes back.
     */
    internal suspend fun getAvailablePaymentApps(deeplink: String): GetAvailablePaymentAppsResult {
        val jwt = getVerifiedJwt() ?: return GetAvailablePaymentAppsResult.Failure()
        val payloadJson = jwtProvider.getPayloadFromJwt(jwt) ?: return GetAvailablePaymentAppsResult.Failure()
        val payload = jsonProvider.getPayload(payloadJson) ?: return GetAvailablePaymentAppsResult.Failure()

        if (!deeplinkHandler.isPqPayment(payload.pqPaymentURLs, deeplink)) {
            logger.logError(Error.Technical.AT40)
            return GetAvailablePaymentAppsResult.Failure()
        }
        return GetAvailablePaymentAppsResult.Success(platformActionsProvider.findInstalledApps(payload.apps))
    }

    /**
     * The cached JWT while the server's copy is not newer (HEAD); else the server's JWT, verified
     * against the JWKS and then cached with its Last-Modified date.
     * @return null when a request fails or the JWT is not trusted.
     */
    private suspend fun getVerifiedJwt(): String? {
        try {
            val cachedJwt = selectorDataStore.getJwtOrNull()
            if (cachedJwt != null &&
                networkProvider.getJwtLastModifiedDate() <= selectorDataStore.getJwtLastModifiedDate()
            ) {
                return cachedJwt
            }

            val jwtGetResult = networkProvider.downloadJwt()
            if (!jwtProvider.verifyJwtWithJwks(jwtGetResult.jwt, networkProvider.getJwks())) {
                return null
            }
            selectorDataStore.setJwt(jwtGetResult.jwt)
            selectorDataStore.setJwtLastModifiedDate(jwtGetResult.lastModified)
            return jwtGetResult.jwt
        } catch (e: Exception) {
            // NetworkProvider has logged the failed request (AN1 to AN5, AT14).
            return null
        }
    }
}
