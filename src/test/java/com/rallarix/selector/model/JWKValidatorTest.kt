/*
 * Downloads a signed JWT and its JWKS from ConfigServer over the production endpoint. It runs
 * JWKValidator's checks one at a time and JwtProvider.verifyJwtWithJwks as a whole. Each test
 * alters the inputs (a foreign signer, other key coordinates, a dropped x5c certificate or another
 * kid) to show which check that change trips and which error codes reach the logger.
 */
package com.rallarix.selector.model

import com.auth0.jwt.exceptions.SignatureVerificationException
import com.rallarix.selector.PAY_PATTERN
import com.rallarix.selector.Selector
import com.rallarix.selector.config.EndPoints
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.entities.Jwks
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.networking.NetworkProvider
import configserver.ConfigServer
import java.security.KeyPairGenerator
import java.security.cert.CertPathValidatorException
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The checks of a JWT against the JWKS, on what the stand-in serves: its signing chain is the live
 * one's stand-in (root pinned by R.raw.prod_bmc_ca, leaf named for PRODUCTION).
 */
@RunWith(RobolectricTestRunner::class)
class JWKValidatorTest {
    private val events = mutableListOf<Any>()
    private val logger = Logger(Selector.LogLevel.NONE) { events += it }

    /**
     * Keeps the server up only for the two downloads; foreignKey makes the JWT's signer a key
     * absent from the JWKS.
     */
    private fun fetch(foreignKey: Boolean = false): Pair<String, Jwks> = ConfigServer.start(foreignKey, PAY_PATTERN).use {
        val network = NetworkProvider(EndPoints.Production, InternalEnvironment.PRODUCTION, logger)
        network.downloadJwt().jwt to network.getJwks()
    }

    /**
     * The environment alone decides which root is pinned and which leaf name is expected, as the
     * first test shows.
     */
    private fun validator(jwt: String, jwks: Jwks, environment: InternalEnvironment = InternalEnvironment.PRODUCTION) =
        JWKValidator(CertificateNameValidator(), CertificateValidator(), environment, jwt, jwks, logger)

    @Test
    fun theEnvironmentPicksThePinnedRootAndTheLeafName() {
        val (jwt, jwks) = fetch()
        val production = validator(jwt, jwks)
        assertTrue(production.pinX5CRoot())
        assertTrue(production.verifyLeafCn())
        // BETA pins the live root too, but its leaf is named "... BETA (Signature)".
        val beta = validator(jwt, jwks, InternalEnvironment.BETA)
        assertTrue(beta.pinX5CRoot())
        assertFalse(beta.verifyLeafCn())
        val preproduction = validator(jwt, jwks, InternalEnvironment.PREPRODUCTION)
        assertFalse(preproduction.pinX5CRoot())
        assertFalse(preproduction.verifyLeafCn())
        // The intermediate's name check still passes under PREPRODUCTION, although the root pin
        // and the leaf name check fail there.
        assertTrue(preproduction.verifyIntermediateCn())
    }

    @Test
    fun aJwtSignedByAnotherKeyIsNotTrusted() {
        val (jwt, jwks) = fetch(foreignKey = true)
        // The JWKS key still equals the leaf's key, so this check passes; only the signature check
        // detects the foreign signer.
        assertTrue(validator(jwt, jwks).validateLeafPubKeyAndJwkSignaturePubKey())
        assertThrows(SignatureVerificationException::class.java) { validator(jwt, jwks).validateJwtSignature() }
        // verifyJwtWithJwks turns the failure into false and logs AT10 once instead of throwing.
        assertFalse(JwtProvider(InternalEnvironment.PRODUCTION, logger).verifyJwtWithJwks(jwt, jwks))
        assertEquals(listOf(Error.Technical.AT10), events)
    }

    @Test
    fun aJwkWhoseKeyIsNotTheLeafsFails() {
        val (jwt, jwks) = fetch()
        val other = (KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
            .generateKeyPair().public as ECPublicKey).w
        // BigInteger.toByteArray gives 33 bytes when the top bit is set, with a leading zero for
        // the sign; takeLast(32) drops that byte so the coordinate keeps the JWK's 32 bytes.
        val coordinate = { value: java.math.BigInteger ->
            Base64.getUrlEncoder().withoutPadding().encodeToString(value.toByteArray().takeLast(32).toByteArray())
        }
        // Only x and y change, so kid and x5c still match and only the key comparison fails.
        val jwk = jwks.keys[0].copy(x = coordinate(other.affineX), y = coordinate(other.affineY))
        assertFalse(validator(jwt, Jwks(listOf(jwk))).validateLeafPubKeyAndJwkSignaturePubKey())
    }

    @Test
    fun anX5cWithoutItsIntermediateFailsTheNameAndPathChecks() {
        val (jwt, jwks) = fetch()
        val jwk = jwks.keys[0]
        // Keeps the first and third certificates and drops the intermediate. The last certificate
        // is still the pinned root, but the second slot now holds the root, so the name check and
        // the path check both fail.
        val broken = validator(jwt, Jwks(listOf(jwk.copy(x5c = listOf(jwk.x5c[0], jwk.x5c[2])))))
        assertTrue(broken.pinX5CRoot())
        assertFalse(broken.verifyIntermediateCn())
        assertThrows(CertPathValidatorException::class.java) { broken.validateCertPath() }
    }

    @Test
    fun noJwkWithTheJwtsKidIsNotTrusted() {
        val (jwt, jwks) = fetch()
        val otherKid = Jwks(listOf(jwks.keys[0].copy(kid = "another-kid")))
        assertFalse(JwtProvider(InternalEnvironment.PRODUCTION, logger).verifyJwtWithJwks(jwt, otherKid))
        // The unmatched kid logs AT15 before verification fails with AT10.
        assertEquals(listOf(Error.Technical.AT15, Error.Technical.AT10), events)
    }
}
