package com.dorvorix.digitaldetox.websites

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.dorvorix.digitaldetox.util.appLabel

/**
 * The installed apps that can open a web link.
 *
 * [readable] are those whose address bar ids are known; [unreadable] are the rest.
 */
data class InstalledBrowsers(
    val readable: List<Browser>,
    val unreadable: List<Browser>,
) {
    data class Browser(val packageName: String, val label: String)

    companion object {
        /**
         * The installed apps that can handle a link, split by whether we can read them.
         *
         * `https://example.com` is only used to ask Android which apps open web links.
         */
        fun find(context: Context): InstalledBrowsers {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"))

            // Android failing to answer counts as no browsers.
            val routes = runCatching {
                // A package appears once per matching activity, so duplicates are possible until
                // toSet.
                context.packageManager.queryIntentActivities(link, PackageManager.MATCH_ALL)
                    .map { it.activityInfo.packageName }
            }.getOrDefault(emptyList())

            // This app is never offered as a browser.
            val packages = routes.toSet() - context.packageName

            // A package missing from the table is probed here on first sight, and the result is
            // cached.
            val (supported, others) = packages.partition { BrowserAddressBars.idsFor(context, it) != null }

            return InstalledBrowsers(
                findNamed(context, supported),
                findNamed(context, others),
            )
        }

        /**
         * Each list is sorted by its shown label, not by package.
         */
        private fun findNamed(context: Context, packages: List<String>): List<Browser> =
            packages.map { Browser(it, context.appLabel(it)) }.sortedBy { it.label }
    }
}
