/*
 * Pins the availability, display-name and status rules of the desktop app's VpnServerResponse DTO
 * with one example per case.
 */
package com.dorvanix.vpnapp

import com.dratazo.desktop.api.dto.VpnServerResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// The desktop app's server DTO.
class VpnServerResponseTest {

    @Test
    fun availableUnlessInactiveOrNotOnline() {
        // With only an id set, the defaults count as available.
        assertTrue(VpnServerResponse(id = "a").isAvailable())
        assertTrue(VpnServerResponse(id = "a", status = "online", active = true).isAvailable())
        // An ONLINE status in any letter case is not enough once active is false, and a status
        // other than online alone also makes the server unavailable.
        assertFalse(VpnServerResponse(id = "a", status = "ONLINE", active = false).isAvailable())
        assertFalse(VpnServerResponse(id = "a", status = "MAINTENANCE").isAvailable())
    }

    @Test
    fun displayNameMapsTheCountryAndFallsBackFromCityToName() {
        assertEquals("Нидерланды · Amsterdam", VpnServerResponse(id = "a", country = "nl", city = "Amsterdam", name = "srv").displayName())
        assertEquals("Германия · srv-de", VpnServerResponse(id = "a", country = "DE", name = "srv-de").displayName())
        // A country code with no Russian name is shown as the code itself.
        assertEquals("US · srv-us", VpnServerResponse(id = "a", country = "US", name = "srv-us").displayName())
        // A blank city drops the suffix instead of falling back to the name.
        assertEquals("Швеция", VpnServerResponse(id = "a", country = "SE", city = " ", name = "srv").displayName())
        // With no country, city or name, a fixed label is returned.
        assertEquals("Локация", VpnServerResponse(id = "a").displayName())
    }

    @Test
    fun displayStatusJoinsAvailabilityLoadAndPing() {
        assertEquals(
            "доступен · нагрузка 40% · 12 мс",
            VpnServerResponse(id = "a", status = "ONLINE", loadPercent = 40, pingMs = 12).displayStatus(),
        )
        // With active = false and no load or ping set, the status is the single unavailable word.
        assertEquals("недоступен", VpnServerResponse(id = "a", active = false).displayStatus())
    }
}
