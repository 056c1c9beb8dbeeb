/*
 * Checks the distinguished-name rules of CertificateNameValidator. The server's intermediate and
 * the JWK leaf must carry names set by the environment, and the JWK intermediate one of two fixed
 * names.
 */
package com.rallarix.selector.model

import com.rallarix.selector.entities.InternalEnvironment.ACCEPTANCE
import com.rallarix.selector.entities.InternalEnvironment.BETA
import com.rallarix.selector.entities.InternalEnvironment.PREPRODUCTION
import com.rallarix.selector.entities.InternalEnvironment.PRODUCTION
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CertificateNameValidatorTest {
    private val validator = CertificateNameValidator()

    @Test
    fun theServerIntermediateIsNamedForTheEnvironment() {
        // The CN can stand anywhere in the DN. PRODUCTION and BETA both take the PROD intermediate
        // and ACCEPTANCE the TEST one, while PREPRODUCTION refuses PROD.
        assertTrue(validator.verifyServerIntermediateCertificateCn("CN=Bancontact PROD TLS subCA R1, O=Example", PRODUCTION))
        assertTrue(validator.verifyServerIntermediateCertificateCn("O=Example, CN=Bancontact PROD TLS subCA E2", BETA))
        assertTrue(validator.verifyServerIntermediateCertificateCn("CN=Bancontact TEST TLS subCA R3", ACCEPTANCE))
        assertFalse(validator.verifyServerIntermediateCertificateCn("CN=Bancontact PROD TLS subCA R1", PREPRODUCTION))
        // The suffix must be R or E with exactly one digit, so R10 and X1 fail, and a matching
        // name outside the CN counts for nothing.
        assertFalse(validator.verifyServerIntermediateCertificateCn("CN=Bancontact PROD TLS subCA R10", PRODUCTION))
        assertFalse(validator.verifyServerIntermediateCertificateCn("CN=Bancontact PROD TLS subCA X1", PRODUCTION))
        assertFalse(validator.verifyServerIntermediateCertificateCn("O=Bancontact PROD TLS subCA R1", PRODUCTION))
    }

    @Test
    fun theJwkLeafIsNamedForTheEnvironment() {
        // The leaf carries no tag in PRODUCTION, BETA in BETA and PREPROD in PREPRODUCTION; a tag
        // from another environment fails.
        assertTrue(validator.verifyJwkLeafCn("CN=Bancontact Payconiq Mobile Metadata (Signature), O=Example", PRODUCTION))
        assertTrue(validator.verifyJwkLeafCn("CN=Bancontact Payconiq Mobile Metadata BETA (Signature)", BETA))
        assertTrue(validator.verifyJwkLeafCn("CN=Bancontact Payconiq Mobile Metadata PREPROD (Signature)", PREPRODUCTION))
        assertFalse(validator.verifyJwkLeafCn("CN=Bancontact Payconiq Mobile Metadata BETA (Signature)", PRODUCTION))
        assertFalse(validator.verifyJwkLeafCn("CN=Bancontact Payconiq Mobile Metadata ACC(Signature)", ACCEPTANCE))
    }

    @Test
    fun theJwkIntermediateIsProdOrTest() {
        // The intermediate ignores the environment: PROD or TEST passes, while ACC and an empty CN
        // fail.
        assertTrue(validator.verifyJwkIntermediateCn("CN=Bancontact PROD Authorization and Scheme Services subCA R1"))
        assertTrue(validator.verifyJwkIntermediateCn("CN=Bancontact TEST Authorization and Scheme Services subCA E9"))
        assertFalse(validator.verifyJwkIntermediateCn("CN=Bancontact ACC Authorization and Scheme Services subCA R1"))
        assertFalse(validator.verifyJwkIntermediateCn("CN="))
    }
}
