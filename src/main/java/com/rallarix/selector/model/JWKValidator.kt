package com.rallarix.selector.model

import com.auth0.jwt.JWT
import com.auth0.jwt.algorithms.Algorithm
import com.rallarix.selector.R
import com.rallarix.selector.android.applicationContext
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.Header
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.entities.Jwk
import com.rallarix.selector.entities.Jwks
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.utils.createCertPathFromCertificates
import com.rallarix.selector.utils.createCertificateFromInputStream
import com.rallarix.selector.utils.intermediate
import com.rallarix.selector.utils.root
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.cert.CertPath
import java.security.cert.X509Certificate
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.json.Json

/**
 * Checks a JWT against the JWK of the JWKS whose kid is the JWT header's: the JWK's x5c chain
 * (leaf first, root last) and its EC key. Throws when the JWT or the JWKS cannot be read, or when
 * no JWK has the header's kid.
 */
@OptIn(ExperimentalEncodingApi::class)
internal class JWKValidator(
    private val certificateNameValidator: CertificateNameValidator,
    private val certificateValidator: CertificateValidator,
    private val environment: InternalEnvironment,
    private val jwt: String,
    jwks: Jwks,
    logger: Logger,
) {
    // JWT parts and the JWK's coordinates are base64url without padding.
    private val base64Url = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)

    private val header: Header = Json { ignoreUnknownKeys = true }
        .decodeFromString(base64Url.decode(JWT.decode(jwt).header).decodeToString())

    private val jwk: Jwk = jwks.keys.firstOrNull { it.kid == header.kid }
        ?: run {
            logger.logError(Error.Technical.AT15)
            throw IllegalArgumentException("No JWK with kid ${header.kid}")
        }

    private val certPath: CertPath = jwk.x5c
        .map { Base64.Default.decode(it).inputStream().createCertificateFromInputStream() }
        .createCertPathFromCertificates()

    private val leaf = certPath.certificates.first() as X509Certificate

    /**
     * The JWK's own EC key, on the P-256 curve that ES256 uses.
     */
    private val jwkPublicKey: ECPublicKey by lazy {
        val parameters = AlgorithmParameters.getInstance("EC").apply { init(ECGenParameterSpec("secp256r1")) }
        val point = ECPoint(BigInteger(1, base64Url.decode(jwk.x)), BigInteger(1, base64Url.decode(jwk.y)))
        KeyFactory.getInstance("EC")
            .generatePublic(ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec::class.java))) as ECPublicKey
    }

    /**
     * The x5c root must be the bundled root of the environment: PRODUCTION and BETA share the live
     * one.
     */
    fun pinX5CRoot(): Boolean {
        val rootResource = when (environment) {
            InternalEnvironment.PRODUCTION, InternalEnvironment.BETA -> R.raw.prod_bmc_ca
            InternalEnvironment.PREPRODUCTION, InternalEnvironment.ACCEPTANCE -> R.raw.test_bmc_ca
        }
        val bundledRoot = applicationContext.resources.openRawResource(rootResource)
            .use { it.createCertificateFromInputStream() }
        return root(certPath) == bundledRoot
    }

    fun verifyIntermediateCn(): Boolean {
        val cn = certPath.intermediate()?.subjectDN?.name ?: return false
        return certificateNameValidator.verifyJwkIntermediateCn(cn)
    }

    fun verifyLeafCn(): Boolean = certificateNameValidator.verifyJwkLeafCn(leaf.subjectDN.name, environment)

    /**
     * Throws when the chain does not hold.
     */
    fun validateCertPath() = certificateValidator.validate(certPath)

    fun validateLeafPubKeyAndJwkSignaturePubKey(): Boolean = (leaf.publicKey as? ECPublicKey)?.w == jwkPublicKey.w

    /**
     * Throws when the ES256 signature was not made with the JWK's key.
     */
    fun validateJwtSignature() {
        JWT.require(Algorithm.ECDSA256(jwkPublicKey, null)).build().verify(jwt)
    }
}
