package com.dorvanix.vpnapp.auth

import android.net.Uri

object TelegramDeepLinkParser {
    fun extractToken(uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme != "myapp") return null
        if (uri.host != "auth") return null
        if (uri.path != "/telegram") return null

        return uri.getQueryParameter("token")
    }
}
