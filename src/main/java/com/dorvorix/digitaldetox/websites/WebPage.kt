package com.dorvorix.digitaldetox.websites

import java.net.IDN
import java.util.Locale

/**
 * A website expressed as its host and the path it covers.
 */
data class WebPage(val host: String, val path: String) {
    companion object {

        /**
         * Parses an entry such as "example.com", "example.com/news/" or "https://example.com/news".
         * Returns null if the entry is not a valid http(s) web page.
         */
        fun parse(text: CharSequence?): WebPage? {
            val value = text?.toString()?.trim() ?: return null
            if (value.isEmpty() || value.any { it.isWhitespace() }) return null

            val schemeEnd = value.indexOf("://")
            val pathStart = value.indexOfFirst { it == '/' || it == '?' || it == '#' }
            val withoutScheme = if (schemeEnd >= 0 && pathStart == schemeEnd + 1) {
                // This is a scheme, which precedes a port and must not be mistaken for it
                when (value.substring(0, schemeEnd).lowercase()) {
                    "http", "https" -> value.substring(schemeEnd + 3)
                    else -> return null
                }
            } else {
                value
            }

            val authorityEnd = withoutScheme.indexOfFirst { it == '/' || it == '?' || it == '#' }
                .let { if (it < 0) withoutScheme.length else it }
            val authority = withoutScheme.substring(0, authorityEnd)

            val hostPort = authority.substringAfterLast('@')
            val host = if (hostPort.contains(':')) {
                val portStart = hostPort.lastIndexOf(':')
                if (!hostPort.substring(portStart + 1).all { it.isDigit() }) return null
                hostPort.substring(0, portStart)
            } else {
                hostPort
            }.trimEnd('.')

            val asciiHost = runCatching { IDN.toASCII(host) }.getOrNull()?.lowercase()?.takeIf { isHostName(it) }
                ?: return null

            // Query and fragment are not part of the path
            return WebPage(
                asciiHost,
                withoutScheme.substring(authorityEnd).takeWhile { it != '?' && it != '#' }.trimEnd('/'),
            )
        }

        /** Parses the last word of a description's first part, such as "Blocked: example.com. More text". */
        fun parseDescription(description: CharSequence?): WebPage? {
            val value = description?.toString() ?: return null
            val host = value.substringBefore(". ", value).trim().takeLastWhile { !it.isWhitespace() }.trimEnd('.')
            return parse(host)
        }

        private fun isHostName(host: String): Boolean {
            val labels = host.split('.')
            if (labels.size < 2) return false

            return labels.all { label ->
                label.isNotEmpty() && label.length <= 63 && label.first() != '-' && label.last() != '-' &&
                    label.all { it in 'a'..'z' || it in '0'..'9' || it == '-' }
            }
        }
    }
}
