package com.rallarix.selector.model

import com.auth0.jwt.JWT
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.entities.Jwks
import com.rallarix.selector.logging.Logger
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
internal class JwtProvider(private val env: InternalEnvironment, private val logger: Logger) {

    /**
     * Verify the given JWT string.
     * @param jwks the JWKS to verify the JWT against.
     * @param jwt the JWT to verify.
     * @return True if the JWT is successfully verified against the given shared JWKS.
     */
    internal fun verifyJwtWithJwks(jwt: String, jwks: Jwks): Boolean {

        val jwkValidator: JWKValidator
        return try {

            jwkValidator = JWKValidator(
                CertificateNameValidator(),
                CertificateValidator(),
                env,
                jwt,
                jwks,
                logger,
            )
            // Every check runs even after an earlier one returns false, and the results are
            // combined only at the end.
            val rootResult = jwkValidator.pinX5CRoot()
            val intermediateResult = jwkValidator.verifyIntermediateCn()
            val leafCnResult = jwkValidator.verifyLeafCn()
            // This result is not combined, so only an exception from this call makes the result
            // false.
            jwkValidator.validateCertPath()
            val leafPubKeyResult = jwkValidator.validateLeafPubKeyAndJwkSignaturePubKey()
            // This result is not combined either, so only an exception from this call makes the
            // result false.
            jwkValidator.validateJwtSignature()
            rootResult && leafCnResult && intermediateResult && leafPubKeyResult
        } catch (e: Exception) {
            // Any exception, including one from constructing the validator, logs AT10 and yields
            // false.
            logger.logError(Error.Technical.AT10)
            false
        }

    }

    /**
     * Get the payload from the given JWT.
     * @param jwt the JWT to get the payload from.
     * @return The payload of the JWT.
     */
    internal fun getPayloadFromJwt(jwt: String): String? {
        return try {
            // Decodes the payload without any signature check, and any decode error logs AT11 and
            // returns null.
            val payload = JWT.decode(jwt).payload
            Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL).decode(payload).decodeToString()
        } catch (e: Exception) {
            logger.logError(Error.Technical.AT11)
            null
        }
    }
}
