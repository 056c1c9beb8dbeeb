package com.rallarix.selector.model

import com.rallarix.selector.entities.InternalEnvironment

/**
 * Validates the names of the certificates.
 */
class CertificateNameValidator {
    /**
     * Verify the Common Name (CN) of the intermediate certificate.
     * @param certificateSubjectName The subject name of the certificate.
     * @param environment The environment of which to check the intermediate certificate for.
     * @return Whether the Common Name is valid.
     */
    internal fun verifyServerIntermediateCertificateCn(certificateSubjectName: String, environment: InternalEnvironment): Boolean {
        // The whole CN must match, e.g. "Bancontact PROD TLS subCA R1" for PRODUCTION or BETA;
        // only one digit is allowed, so "R10" fails.
        val regex = "Bancontact ${serverIntermediateCertificateEnvironmentName(environment)} TLS subCA ([RE])[0-9]".toRegex()
        return verifyCN(certificateSubjectName, regex)
    }

    /**
     * Verify the Common Name (CN) of the leaf certificate.
     * @param certificateSubjectName The subject name of the certificate.
     * @return Whether the Common Name is valid.
     * @param environment The environment of which to check the leaf certificate for.
     */
    internal fun verifyJwkLeafCn(certificateSubjectName: String, environment: InternalEnvironment): Boolean {
        // For ACCEPTANCE the CN must read "Bancontact Payconiq Mobile Metadata ACC (Signature)".
        val regex = "Bancontact Payconiq Mobile Metadata ${jwtLeafCertificateEnvironmentName(environment)}\\(Signature\\)".toRegex()
        return verifyCN(certificateSubjectName, regex)
    }

    /**
     * Verify the Common Name (CN) of the jwk intermediate certificate.
     * @param certificateSubjectName The subject name of the certificate.
     * @return Whether the Common Name is valid.
     */
    internal fun verifyJwkIntermediateCn(certificateSubjectName: String): Boolean {
        // Accepts both PROD and TEST names whatever the environment.
        val regex = "Bancontact (PROD|TEST) Authorization and Scheme Services subCA ([RE])[0-9]".toRegex()
        return verifyCN(certificateSubjectName, regex)
    }

    /**
     * Verify the Common Name (CN) of the given certificate with a given regular expression.
     * @param subjectName the subject name of the certificate.
     * @param regex the regular expression.
     * @return whether the certificate is valid.
     */
    private fun verifyCN(subjectName: String, regex: Regex): Boolean {
        // The first comma-separated component starting with CN= is used, and the rest are ignored.
        val cn = subjectName
            .split(',')
            .firstOrNull { value -> value.trim().startsWith("CN=") }
            ?.trim()
            ?.removePrefix("CN=")
        // A missing or blank CN fails, and matches() requires the entire CN to fit the pattern.
        return cn != null && cn.isNotBlank() && regex.matches(cn)
    }

    /**
     * The environment naming to use in intermediate certificate subject name of the server communication certificates.
     */
    private fun serverIntermediateCertificateEnvironmentName(env: InternalEnvironment): String {
        // BETA shares the PROD name and ACCEPTANCE shares the TEST name.
        return when (env) {
            InternalEnvironment.PRODUCTION, InternalEnvironment.BETA -> "PROD"
            InternalEnvironment.PREPRODUCTION, InternalEnvironment.ACCEPTANCE -> "TEST"
        }
    }

    /**
     * The environment naming to use in leaf certificate subject name of the JWT's.
     */
    private fun jwtLeafCertificateEnvironmentName(env: InternalEnvironment): String {
        // Each non-production name ends in a space that separates it from "(Signature)".
        return when (env) {
            InternalEnvironment.PRODUCTION -> ""
            InternalEnvironment.BETA -> "BETA "
            InternalEnvironment.PREPRODUCTION -> "PREPROD "
            InternalEnvironment.ACCEPTANCE -> "ACC "
        }
    }
}
