package com.rallarix.selector

import android.content.Intent
import android.net.Uri
import android.os.Looper
import configserver.ConfigServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The host app (MainApplication has initialized the Selector) starts SelectorActivity with a
 * payment link; the stand-in config server serves the signed app list over TLS.
 */
@RunWith(RobolectricTestRunner::class)
class SelectorActivityTest {
    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true) // frames run as time passes, so the spinner can't spin forever
        clearJwtCache()
    }

    // One test: Compose's main dispatcher keeps the first test's Choreographer, whose frames stop
    // when Robolectric resets the looper for the next test.
    @Test
    fun aPaymentAppIsOpenedWithTheLinkInItsPqSchemeDirectlyWhenAloneElseByATapInTheGrid() {
        ConfigServer.start(false, PAY_PATTERN, "com.example.bank.one=bankone", "com.example.bank.two=banktwo").use {
            installApp("com.example.bank.one", "Bank One")
            val alone = Robolectric.buildActivity(SelectorActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse(PAY_LINK))).setup().get()
            runUntil { alone.isFinishing }
            var opened = shadowOf(application).nextStartedActivity
            assertEquals("bankone://payment.example/pay/2/AbC", opened.dataString)
            assertEquals("com.example.bank.one", opened.`package`)

            installApp("com.example.bank.two", "Bank Two")
            val grid = Robolectric.buildActivity(SelectorActivity::class.java,
                Intent().putExtra("deeplink", PAY_LINK)).setup().get()
            runUntil { appsOnScreen(grid.window.decorView).isNotEmpty() }
            val apps = appsOnScreen(grid.window.decorView)
            assertEquals(setOf("Bank One", "Bank Two"), apps.keys)

            apps.getValue("Bank Two").invoke()
            runUntil { grid.isFinishing }
            opened = shadowOf(application).nextStartedActivity
            assertEquals("banktwo://payment.example/pay/2/AbC", opened.dataString)
            assertEquals("com.example.bank.two", opened.`package`)
        }
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
    }
}
