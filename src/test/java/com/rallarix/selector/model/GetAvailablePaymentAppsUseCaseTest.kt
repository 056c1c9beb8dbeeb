/*
 * Runs GetAvailablePaymentAppsUseCase against ConfigServer under Robolectric, with two banking
 * apps installed, so the returned packages show which JWT's app list was used. Each test builds a
 * fresh use case over production providers and the production SelectorDataStore. It reduces the
 * result to package names or null and checks the error codes collected in events.
 */
package com.rallarix.selector.model

import com.rallarix.selector.PAY_LINK
import com.rallarix.selector.PAY_PATTERN
import com.rallarix.selector.Selector
import com.rallarix.selector.clearJwtCache
import com.rallarix.selector.config.EndPoints
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.installApp
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.networking.NetworkProvider
import com.rallarix.selector.platform.PlatformActionsProvider
import com.rallarix.selector.storage.SelectorDataStore
import configserver.ConfigServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetAvailablePaymentAppsUseCaseTest {
    private val events = mutableListOf<Any>()
    /**
     * Each event the logger hands over is appended here, and the tests assert the exact sequence
     * of error codes.
     */
    private val logger = Logger(Selector.LogLevel.NONE) { events += it }
    private val production = InternalEnvironment.PRODUCTION
    private val store get() = SelectorDataStore.getInstance(production, logger)

    @Before
    fun setUp() {
        clearJwtCache()
        installApp("com.example.bank.one", "Bank One")
        installApp("com.example.bank.two", "Bank Two")
    }

    /**
     * Only the NetworkProvider's TLS environment varies; the endpoints, JwtProvider and store stay
     * production, so a mismatch shows up only as a TLS failure.
     */
    private fun useCase(tlsEnvironment: InternalEnvironment = production) = GetAvailablePaymentAppsUseCase(
        JwtProvider(production, logger), PlatformActionsProvider(logger), JsonProvider(logger), DeeplinkHandler(),
        NetworkProvider(EndPoints.Production, tlsEnvironment, logger), store, logger,
    )

    private fun appsFor(deeplink: String, tlsEnvironment: InternalEnvironment = production) = runBlocking {
        when (val result = useCase(tlsEnvironment).getAvailablePaymentApps(deeplink)) {
            is GetAvailablePaymentAppsResult.Success -> result.availableApps.map { it.packageName }
            is GetAvailablePaymentAppsResult.Failure -> null
        }
    }

    @Test
    fun theCachedJwtServesWhileTheServersIsNotNewer() = runBlocking {
        // use closes the first server before the second starts, since both bind port 443 of the
        // same host.
        val oldJwt = ConfigServer.start(false, PAY_PATTERN, "com.example.bank.one=bankone").use {
            NetworkProvider(EndPoints.Production, production, logger).downloadJwt().jwt
        }
        store.setJwt(oldJwt)
        ConfigServer.start(false, PAY_PATTERN, "com.example.bank.two=banktwo").use {
            // No server date can beat this stored date, so the cached JWT listing bank one is used
            // even though the server now lists bank two.
            store.setJwtLastModifiedDate(Long.MAX_VALUE)
            assertEquals(listOf("com.example.bank.one"), appsFor(PAY_LINK))

            // With a stored date of 0 the server's Last-Modified is newer, so the use case
            // downloads, uses and stores the JWT listing bank two and records a later date.
            store.setJwtLastModifiedDate(0)
            assertEquals(listOf("com.example.bank.two"), appsFor(PAY_LINK))
            assertTrue(store.getJwtOrNull() != oldJwt && store.getJwtLastModifiedDate() > 0)
            assertEquals(listOf("com.example.bank.two"), appsFor(PAY_LINK))
        }
    }

    @Test
    fun aLinkThatIsNoPaymentFails() {
        ConfigServer.start(false, PAY_PATTERN, "com.example.bank.one=bankone").use {
            assertNull(appsFor("https://shop.example/basket/42"))
            // A plain http link fails just like a foreign host, and each refusal logs AT40 once.
            assertNull(appsFor("http://payment.example/pay/2/abc"))
        }
        assertEquals(listOf(Error.Technical.AT40, Error.Technical.AT40), events)
    }

    @Test
    fun anUntrustedJwtIsNeitherUsedNorCached() = runBlocking {
        // true makes the server sign with a key the JWKS does not hold, so verification fails with
        // AT10 and the store keeps no JWT.
        ConfigServer.start(true, PAY_PATTERN, "com.example.bank.one=bankone").use {
            assertNull(appsFor(PAY_LINK))
        }
        assertEquals(listOf(Error.Technical.AT10), events)
        assertNull(store.getJwtOrNull())
    }

    @Test
    fun aServerOutsideTheEnvironmentsTlsRootOrNoServerFails() {
        ConfigServer.start(false, PAY_PATTERN, "com.example.bank.one=bankone").use {
            // The server's TLS chain fails the PREPRODUCTION check; the call below, with no server
            // at all, fails too, and both log AN2.
            assertNull(appsFor(PAY_LINK, tlsEnvironment = InternalEnvironment.PREPRODUCTION))
        }
        assertNull(appsFor(PAY_LINK))
        assertEquals(listOf(Error.Network.AN2, Error.Network.AN2), events)
    }
}
