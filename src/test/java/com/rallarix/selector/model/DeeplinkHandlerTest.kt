/*
 * Pins down DeeplinkHandler's behaviour. isPqPayment needs an https link that one of the regex
 * patterns matches in full, and upper-case letters in the scheme and host still match.
 * customSchemeDeeplinkToPayconiqPaymentUrl swaps a custom scheme for https and returns text
 * without a scheme unchanged.
 */
package com.rallarix.selector.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DeeplinkHandlerTest {
    private val handler = DeeplinkHandler()
    private val patterns = listOf("https://payment\\.example/pay/.+", "https://pay\\.example/l/[0-9]+")

    @Test
    fun aPaymentIsAnHttpsLinkThatSomePatternMatchesWhole() {
        assertTrue(handler.isPqPayment(patterns, "https://payment.example/pay/2/abc"))
        assertTrue(handler.isPqPayment(patterns, "HTTPS://Pay.Example/l/42"))
        // This link fails although its start matches, because [0-9]+ cannot take the trailing
        // /more and the match must cover the whole link.
        assertFalse(handler.isPqPayment(patterns, "https://pay.example/l/42/more"))
        assertFalse(handler.isPqPayment(patterns, "http://payment.example/pay/2/abc"))
        assertFalse(handler.isPqPayment(emptyList(), "https://payment.example/pay/2/abc"))
    }

    @Test
    fun aCustomSchemeLinkBecomesAnHttpsLink() {
        assertEquals("https://payment.example/pay/2/abc", handler.customSchemeDeeplinkToPayconiqPaymentUrl("pqnickel://payment.example/pay/2/abc"))
        assertEquals("no-scheme", handler.customSchemeDeeplinkToPayconiqPaymentUrl("no-scheme"))
    }
}
