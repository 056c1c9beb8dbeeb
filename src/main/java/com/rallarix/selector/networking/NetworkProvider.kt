/*
 * Fetches a JWT, its Last-Modified time and a JWKS document over HTTPS, with trust limited to a
 * bundled root and extra server checks on top. Each public method goes through
 * performSelectorConnection, which opens a fresh connection with a socket factory from
 * SslContextProvider and a descriptive User-Agent, then connects, checks the server chain, runs
 * the caller's work and disconnects. Every failure is logged with an error code for that method
 * and then rethrown, so callers still receive the original exception.
 */
package com.rallarix.selector.networking

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.rallarix.selector.SelectorState
import com.rallarix.selector.android.applicationContext
import com.rallarix.selector.config.EndPoints
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.entities.Jwks
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.model.CertificateNameValidator
import com.rallarix.selector.model.CertificateValidator
import com.rallarix.selector.utils.createCertPathFromCertificates
import com.rallarix.selector.utils.intermediate
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.serialization.json.Json

internal class NetworkProvider(
    private val endPoints: EndPoints,
    private val internalEnvironment: InternalEnvironment,
    private val logger: Logger
) {

    /**
     * Shared by every request, but it builds a new SSLContext on each createSSLContext call, so
     * each connection reads the bundled root again.
     */
    private val sslContextProvider = SslContextProvider(internalEnvironment)

    @Throws(Exception::class)
    internal fun downloadJwt(): JwtGetResult {
        var response = StringBuffer()
        var lastModifiedInMillis: Long = -1
        try {
            // Failures from the chain checks also arrive here, so a rejected server is logged both
            // by verifyServerCertificates and as AN2.
            performSelectorConnection("GET", endPoints.jwt) { connection ->
                lastModifiedInMillis = connection.getHeaderFieldDate("Last-Modified", 0)
                BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                    var inputLine: String? = reader.readLine()
                    // readLine strips line endings, so a multi-line body is joined into one string
                    // without separators.
                    while (inputLine != null) {
                        response.append(inputLine)
                        inputLine = reader.readLine()
                    }
                }
            }
        } catch (exception: Exception) {
            logger.logError(Error.Network.AN2)
            throw exception
        }
        return JwtGetResult(jwt = response.toString(), lastModified = lastModifiedInMillis)
    }

    @Throws(Exception::class)
    internal fun getJwtLastModifiedDate(): Long {
        try {
            // HEAD fetches headers only, so the caller can compare dates without downloading the
            // token.
            return performSelectorConnection("HEAD", endPoints.jwt) { connection ->
                if (connection.responseCode != HttpsURLConnection.HTTP_OK) {
                    throw Exception("HTTP status code: ${connection.responseCode}")
                }
                connection.getHeaderFieldDate("Last-Modified", 0)
            }
        } catch (exception: Exception) {
            logger.logError(Error.Network.AN1)
            throw exception
        }
    }

    @Throws(Exception::class)
    internal fun getJwks(): Jwks {
        var response = StringBuffer()
        try {
            performSelectorConnection("GET", endPoints.jwks) { connection ->
                BufferedReader(InputStreamReader(connection.inputStream)).use { reader ->
                    var inputLine: String? = reader.readLine()
                    while (inputLine != null) {
                        response.append(inputLine)
                        inputLine = reader.readLine()
                    }
                }
            }
        } catch (exception: Exception) {
            logger.logError(Error.Network.AN3)
            throw exception
        }
        // Parsing is kept apart from the download so that a malformed body is logged as a
        // technical error rather than a network one, and the target type Jwks is inferred from the
        // return type.
        return try {
            Json.decodeFromString(response.toString())
        } catch (exception: Exception) {
            logger.logError(Error.Technical.AT14)
            throw exception
        }
    }

    /**
     * Checks the server chain of a fresh connection, then runs work on it. The result is returned
     * only if both succeed, and the connection is always disconnected.
     */
    private fun <T> performSelectorConnection(
        method: String,
        url: String,
        work: (HttpsURLConnection) -> T
    ): T {
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.requestMethod = method
        // Trust for this connection comes only from the key store that SslContextProvider builds,
        // not from the platform's default store.
        connection.setSSLSocketFactory(sslContextProvider.createSSLContext().socketFactory)
        connection.setRequestProperty("User-Agent", buildUserAgent(applicationContext))
        val result: T
        try {
            // The server certificates exist once the connection is made, and the JDK's connection
            // drops them when work has read the body, so they are checked between the two.
            connection.connect()
            verifyServerCertificates(connection)
            result = work(connection)
        } finally {
            // This runs even when connecting, the checks or work throw, so no connection is left
            // open.
            connection.disconnect()
        }
        return result
    }

    private fun buildUserAgent(context: Context): String {
        val packageManager = context.packageManager

        // versionName can be null, in which case the agent string shows the text null in its
        // place.
        val versionName: String? = try {
            packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (exception: PackageManager.NameNotFoundException) {
            "UnknownAppVersionName"
        }

        val versionCode: String = try {
            // longVersionCode exists from API 28, and older devices fall back to the deprecated
            // int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            }
        } catch (exception: PackageManager.NameNotFoundException) {
            "UnknownAppVersionCode"
        }

        val appInfo = context.applicationInfo
        // A labelRes of 0 means the label is not a string resource, so the raw nonLocalizedLabel
        // is used instead.
        val applicationLabel: String = if (appInfo.labelRes == 0)
            appInfo.nonLocalizedLabel.toString()
        else
            context.getString(appInfo.labelRes)

        // For example: MyApp/1.2.0(42)(com.example.app) Android 13(33) Maker/Model
        // SelectorSDK/<appScheme>/4.1.0.
        return "$applicationLabel/$versionName($versionCode)(${context.packageName}) Android ${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT}) " +
                "${Build.MANUFACTURER}/${Build.MODEL} SelectorSDK/${SelectorState.appScheme}/4.1.0"
    }

    private fun verifyServerCertificates(connection: HttpsURLConnection) {
        val certificates = connection.serverCertificates.toList()
        // One CertPath feeds both the name check and the path validation, so both look at the same
        // chain.
        val certPath = certificates.createCertPathFromCertificates()
        // The whole subject distinguished name of the certificate returned by intermediate() is
        // compared, and a null result fails the same way as a mismatch.
        val cn = certPath.intermediate()?.subjectDN?.name
        val certificateNameValidator = CertificateNameValidator()
        if (cn == null || !certificateNameValidator.verifyServerIntermediateCertificateCn(
                certificateSubjectName = cn,
                environment = internalEnvironment
            )
        ) {
            logger.logError(Error.Network.AN4)
            throw SecurityException("CN does not match")
        }
        // Path validation runs only after the name check passes, and a validation failure is
        // logged as AN5 and rethrown unchanged.
        try {
            val certificateValidator = CertificateValidator()
            certificateValidator.validate(certPath)
        } catch (exception: Exception) {
            logger.logError(Error.Network.AN5)
            throw exception
        }
    }
}
