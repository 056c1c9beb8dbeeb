/*
 * Builds a TLS SSLContext whose trust rests on a single root certificate, bundled as a raw
 * resource and chosen by environment. createSSLContext loads that certificate into an empty
 * in-memory key store, turns the store into trust managers and initialises the context with them.
 */
package com.rallarix.selector.networking

import com.rallarix.selector.R
import com.rallarix.selector.android.applicationContext
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.utils.createCertificateFromInputStream
import java.io.InputStream
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

internal class SslContextProvider(private val environment: InternalEnvironment) {

    @Suppress("NestedBlockDepth", "TooGenericExceptionCaught")
    internal fun createSSLContext(): SSLContext {
        val keyStore = createKeyStore(environment)
        val trustManagers = createTrustManagers(keyStore)
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered, so only the server is
        // authenticated.
        sslContext.init(null, trustManagers, SecureRandom())
        return sslContext
    }

    @Suppress("SwallowedException", "ThrowsCount", "PrintStackTrace")
    private fun createKeyStore(environment: InternalEnvironment): KeyStore {
        // Production and beta share one root resource, while preproduction and acceptance share
        // the other.
        val inputStream: InputStream = when (environment) {
            InternalEnvironment.PRODUCTION, InternalEnvironment.BETA -> {
                applicationContext.resources.openRawResource(R.raw.tls_root_ca)
            }
            InternalEnvironment.PREPRODUCTION, InternalEnvironment.ACCEPTANCE -> {
                applicationContext.resources.openRawResource(R.raw.tls_test_root_ca)
            }
        }
        val certificate = inputStream.createCertificateFromInputStream()
        inputStream.close()
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with a null stream and password creates an empty store, and this must happen
        // before any entry can be set.
        keyStore.load(null, null)
        keyStore.setCertificateEntry("Bancontact Administrative Root CA", certificate)

        return keyStore
    }

    @Suppress("PrintStackTrace", "SwallowedException", "TooGenericExceptionCaught")
    private fun createTrustManagers(keyStore: KeyStore): Array<TrustManager> {
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // Initialising the factory with this store makes the trust managers accept only chains
        // that end at the bundled root, not the system's default roots.
        trustManagerFactory.init(keyStore)
        return trustManagerFactory.trustManagers
    }
}
