package com.rallarix.selector.utils

import java.io.InputStream
import java.security.cert.CertPath
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * Reads one X.509 certificate, PEM or DER, from the stream.
 */
internal fun InputStream.createCertificateFromInputStream(): X509Certificate =
    CertificateFactory.getInstance("X.509").generateCertificate(this) as X509Certificate

/**
 * Keeps the order of the list, so the leaf comes first and the root last.
 */
internal fun List<Certificate>.createCertPathFromCertificates(): CertPath =
    CertificateFactory.getInstance("X.509").generateCertPath(this)

/**
 * The last certificate of the path, which is its root.
 */
internal fun root(certPath: CertPath): X509Certificate = certPath.certificates.last() as X509Certificate

internal fun certificatesWithoutRoot(certPath: CertPath): List<Certificate> = certPath.certificates.dropLast(1)

/**
 * The certificate after the leaf, or null when the path holds the leaf alone.
 */
internal fun CertPath.intermediate(): X509Certificate? = certificates.getOrNull(1) as X509Certificate?
