/*
 * Checks a certificate path with PKIX, using the certificate picked by root() as the only trust
 * anchor and checking revocation in soft-fail mode. validate throws when validation fails and
 * returns nothing on success.
 */
package com.rallarix.selector.model

import com.rallarix.selector.utils.certificatesWithoutRoot
import com.rallarix.selector.utils.createCertPathFromCertificates
import com.rallarix.selector.utils.root
import java.security.cert.CertPath
import java.security.cert.CertPathValidator
import java.security.cert.PKIXParameters
import java.security.cert.PKIXRevocationChecker
import java.security.cert.TrustAnchor
import java.util.EnumSet

class CertificateValidator {
    /**
     * Validate the given certificate path.
     * @param certPath the certificate path.
     */
    fun validate(certPath: CertPath) {
        // The anchor is removed from the path because PKIX validates the path up to the trust
        // anchor, not the anchor itself.
        val certPathWithoutRootCertificate = certificatesWithoutRoot(certPath).createCertPathFromCertificates()
        val certPathValidator = CertPathValidator.getInstance("PKIX")
        val params = PKIXParameters(mutableSetOf(TrustAnchor(root(certPath), null)))
        val revocationChecker = (certPathValidator.revocationChecker as PKIXRevocationChecker).apply {
            // With SOFT_FAIL, validation still passes when revocation status cannot be obtained,
            // for example on a network error.
            options = EnumSet.of(PKIXRevocationChecker.Option.SOFT_FAIL)
        }
        params.addCertPathChecker(revocationChecker)
        certPathValidator.validate(certPathWithoutRootCertificate, params)
    }
}
