package com.rallarix.selector.examples

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.ixdania.comptenickel.BuildConfig
import com.rallarix.selector.Selector
import com.rallarix.selector.SelectorActivity
import com.rallarix.selector.appsOnScreen
import com.rallarix.selector.installApp
import configserver.ConfigServer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

/**
 * Plays the host app and the device: payment apps are installed on Robolectric's package manager,
 * the config server stand-in serves the signed app list, and SelectorActivity is started with a
 * payment link, as the host app does. Prints what each start led to.
 */
@RunWith(RobolectricTestRunner::class)
class SelectorExample {
    private val application = RuntimeEnvironment.getApplication()
    private val appList = arrayOf(
        "https://payment\\.example/pay/.+",
        "com.example.bank.one=bankone", "com.example.bank.two=banktwo", "com.example.bank.old=bankold,unsupported",
    )

    @Test
    fun run() {
        // Frames run only when the example lets time pass, so the loading spinner cannot spin forever.
        ShadowChoreographer.setPaused(true)
        // MainApplication has initialized the Selector (scheme, production); the host app turns its log on.
        Selector.initialize(BuildConfig.PAYCONIQ_APP_SCHEME) { logLevel(Selector.LogLevel.VERBOSE) }
        installApp("com.example.bank.old", "Old Bank")
        ShadowLog.clear()

        var server = ConfigServer.start(false, *appList)
        installApp("com.example.bank.one", "Bank One")
        start("1. One matching app installed (Bank One); first start, so the JWT is downloaded",
            link("https://payment.example/pay/2/abc123"))

        installApp("com.example.bank.two", "Bank Two")
        val grid = start("2. Two matching apps installed; second start, so the cached JWT is used",
            link("https://payment.example/pay/2/def456"))
        grid?.let { (activity, apps) ->
            println("   user taps Bank Two")
            apps.getValue("Bank Two").invoke()
            waitFor(activity)
            report(activity)
        }

        uninstall("com.example.bank.one")
        uninstall("com.example.bank.two")
        start("3. No matching app installed (only Old Bank, which does not support it); link as the \"deeplink\" extra",
            Intent(application, SelectorActivity::class.java).putExtra("deeplink", "https://payment.example/pay/2/ghi789"))

        start("4. A link that is no payment", link("https://shop.example/basket/42"))

        start("5. A blank link", Intent(application, SelectorActivity::class.java).putExtra("deeplink", " "))

        server.close()
        Thread.sleep(1100) // the new JWT's Last-Modified is a later second than the cached one's
        server = ConfigServer.start(true, *appList)
        installApp("com.example.bank.one", "Bank One")
        start("6. The server now serves a JWT signed by another key", link("https://payment.example/pay/2/jkl012"))
        server.close()
    }

    private fun link(url: String) = Intent(application, SelectorActivity::class.java).setData(Uri.parse(url))

    /** Starts the Selector and lets it run; returns the screen and its apps when it shows the grid. */
    private fun start(title: String, intent: Intent): Pair<Activity, Map<String, () -> Any?>>? {
        println("\n== $title\n   host app starts SelectorActivity with ${intent.data ?: "deeplink extra \"" + intent.getStringExtra("deeplink") + "\""}")
        val activity = Robolectric.buildActivity(SelectorActivity::class.java, intent).setup().get()
        val apps = waitFor(activity)
        if (apps.isNotEmpty()) {
            println("   grid shows: ${apps.keys.sorted()}")
            return activity to apps
        }
        report(activity)
        return null
    }

    /** Runs frames and the main looper until the screen closes or shows apps to tap. */
    private fun waitFor(activity: Activity): Map<String, () -> Any?> {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (activity.isFinishing) return emptyMap()
            val apps = appsOnScreen(activity.window.decorView)
            if (apps.isNotEmpty()) return apps
            Thread.sleep(10)
        }
        return emptyMap()
    }

    private fun report(activity: Activity) {
        ShadowLog.getLogsForTag("Selector").forEach { println("   Selector log: ${it.msg}") }
        ShadowLog.clear()
        val opened = shadowOf(application).nextStartedActivity
        println("   opened: " + (opened?.let { "${it.dataString} in ${it.`package`}" } ?: "nothing"))
        println("   selector screen closed: ${activity.isFinishing}")
    }

    private fun uninstall(packageName: String) {
        shadowOf(application.packageManager).removePackage(packageName)
    }
}
