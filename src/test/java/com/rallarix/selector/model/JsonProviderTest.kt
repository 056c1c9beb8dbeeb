/*
 * Feeds JsonProvider.getPayload one payload that fits the schema and three that do not. Each
 * refusal gives null and logs one error code: AT12 for JSON missing required fields, AT13 for text
 * that is not JSON.
 */
package com.rallarix.selector.model

import com.rallarix.selector.Selector
import com.rallarix.selector.entities.Error
import com.rallarix.selector.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonProviderTest {
    @Test
    fun aPayloadOutsideTheSchemaOrNoJsonIsRefused() {
        val events = mutableListOf<Any>()
        val jsonProvider = JsonProvider(Logger(Selector.LogLevel.NONE) { events += it })

        val app = """{"package":"com.example.bank.one","schemes":{"pq":"bankone"},"supports":{"pq":true}}"""
        // The Kotlin raw string passes \\. into the JSON, which decodes to the regex \. ; an extra
        // iat field is accepted beside apps and pqPaymentURLs.
        val payload = jsonProvider.getPayload("""{"apps":[$app],"pqPaymentURLs":["https://p\\.example/.+"],"iat":1}""")
        assertEquals("bankone", payload?.apps?.single()?.schemes?.pq)

        // An app with only its package, lacking schemes and supports, is refused even with an
        // empty pqPaymentURLs present.
        assertNull(jsonProvider.getPayload("""{"apps":[{"package":"com.example.bank.one"}],"pqPaymentURLs":[]}"""))
        assertNull(jsonProvider.getPayload("""{"apps":[$app]}"""))
        assertNull(jsonProvider.getPayload("not json"))
        assertEquals(listOf(Error.Technical.AT12, Error.Technical.AT12, Error.Technical.AT13), events)
    }
}
