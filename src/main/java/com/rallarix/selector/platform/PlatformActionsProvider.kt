package com.rallarix.selector.platform

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.rallarix.selector.android.applicationContext
import com.rallarix.selector.entities.App
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.Info
import com.rallarix.selector.logging.Logger

/**
 * Provides access to the Android platform (Context, Finder...)
 *
 * So this class contains all the non-pure code for this part of the App.
 */
internal class PlatformActionsProvider(
    private val logger: Logger,
) {
    internal fun launchTargetedDeeplink(
        scheme: String,
        deeplink: String,
        packageName: String,
    ) {
        // Replace the deeplink's scheme with the target app's scheme
        val peeledDeeplink =
            deeplink
                .substringAfter(':')
        // Only the text after the first colon is kept, and only the scheme is lowercased. For
        // example, "ABC:Pay?X=1" with scheme "App" gives "app:Pay?X=1". A deeplink with no colon
        // is kept whole.
        val targetedDeeplink = "${scheme.lowercase()}:$peeledDeeplink"
        logger.logInfo(Info.DeeplinkLaunched(packageName, targetedDeeplink))

        val deeplinkIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(targetedDeeplink)).apply {
                // Required because the activity is started from the application context, not from
                // an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Restricts resolution to the chosen app, so no other handler or chooser can open
                // it.
                setPackage(packageName)
            }

        try {
            applicationContext.startActivity(deeplinkIntent)
        } catch (e: ActivityNotFoundException) {
            // The target app is missing or cannot handle the link. This is logged, not thrown.
            logger.logError(Error.Technical.AT31)
        }
    }

    internal fun getPackageName(): String = applicationContext.packageName

    /**
     * Keeps only apps that support pq and are installed. The order is shuffled on every call.
     */
    internal fun findInstalledApps(appsToFind: List<App>): List<InstalledApp> =
        appsToFind
            .filter { it.supports.pq }
            .mapNotNull { app ->
                findInstalledApp(app)
            }.toList()
            .shuffled()

    /**
     * @return null when the app is not installed
     */
    private fun findInstalledApp(app: App): InstalledApp? {
        val packageManager = applicationContext.packageManager
        try {
            val appInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(
                        app.packageName,
                        PackageManager.ApplicationInfoFlags.of(0L),
                    )
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getApplicationInfo(app.packageName, 0)
                }

            return InstalledApp(
                name = packageManager.getApplicationLabel(appInfo).toString(),
                icon = packageManager.getApplicationIcon(appInfo),
                pqScheme = app.schemes.pq,
                packageName = app.packageName,
            )
        } catch (_: PackageManager.NameNotFoundException) {
            // Ignore
        } catch (_: Exception) {
            // Any other failure is logged, and the app is treated as not installed.
            logger.logError(Error.Technical.AT32)
        }

        return null
    }
}
