/*
 * Plain JVM tests of PaymentPayloadParser that check which inputs give null and how the wallet
 * address is chosen.
 */
package com.dorvanix.vpnapp

import com.dorvanix.vpnapp.api.dto.PaymentPayloadParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaymentPayloadParserTest {

    @Test
    fun blankOrMalformedPayloadGivesNull() {
        assertNull(PaymentPayloadParser.parse(null))
        assertNull(PaymentPayloadParser.parse("  "))
        // Truncated JSON gives null rather than throwing, and the next case shows that valid JSON
        // with no address field is refused as well.
        assertNull(PaymentPayloadParser.parse("{\"walletAddress\":"))
        assertNull(PaymentPayloadParser.parse("{\"amount\":{\"value\":1}}"))
    }

    @Test
    fun walletAddressWinsOverAddressWhichIsTheFallback() {
        // The unknown "extra" key does not stop parsing.
        val both = PaymentPayloadParser.parse(
            """{"walletAddress":"UQwallet","address":"UQaddr","network":"TON","extra":1}""",
        )!!
        assertEquals("UQwallet", both.resolvedWalletAddress())
        assertEquals("TAddr", PaymentPayloadParser.parse("""{"address":"TAddr"}""")!!.resolvedWalletAddress())
        // Only a missing walletAddress falls back; an empty one stays.
        assertEquals("", PaymentPayloadParser.parse("""{"walletAddress":"","address":"TAddr"}""")!!.resolvedWalletAddress())
    }
}
