package com.rallarix.selector.model

class DeeplinkHandler {

    /**
     * Check if the given deeplink is a Bancontact/Payconiq payment.
     * @param deeplink the deeplink to check.
     * @return True if the deeplink is a Bancontact/Payconiq payment, false otherwise.
     */
    fun isPqPayment(patterns: List<String>, deeplink: String): Boolean {
        val deeplinkLowercase = deeplink.lowercase()
        // Only https links qualify, and each pattern must match the whole lowercased link.
        val isHttpsScheme = deeplinkLowercase.substringBefore(':') == "https"
        return isHttpsScheme && patterns.any { Regex(it).matches(deeplinkLowercase) }
    }

    /**
     * Convert custom scheme deeplinks to payconiq requests, no op for https scheme payconiq requests.
     */
    fun customSchemeDeeplinkToPayconiqPaymentUrl(deeplink: String): String {
        if (!deeplink.contains(":")) {
            return deeplink
        }
        val suffix = deeplink.substringAfter(':')
        return "https:$suffix"
    }
}
