/*
 * Checks whether the app is exempt from battery optimization and sends the user to screens where
 * that can be changed. Settings go through NavigationUtil: the battery-optimization list first,
 * then the app's info page. The guide path turns Build.MANUFACTURER into a slug for a vendor guide
 * web page. An alias table for sub-brands is checked first, then a list of known vendor prefixes.
 */
package com.dorvorix.digitaldetox.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import timber.log.Timber
import java.util.Locale

object BatteryOptimizationHelper {

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // When no PowerManager is available, the app reports itself as already exempt, so callers
        // skip prompting.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            ?: return true
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    fun openBatteryOptimizationSettings(context: Context) {
        // Both intents go to startFirstAvailable in order, so the app info screen is only the
        // second choice.
        NavigationUtil.startFirstAvailable(
            context,
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            NavigationUtil.appInfoSettingsIntent(context)
        )
    }

    /**
     * Matches by prefix in map order, e.g. "redmi" gives "xiaomi". Returns null when no key
     * prefixes the slug.
     */
    private fun getVendorAlias(manufacturer: String): String? {
        return dontKillMyAppAliases.entries.firstOrNull { (key, _) ->
            manufacturer.startsWith(key)
        }?.value
    }

    private val dontKillMyAppAliases = mapOf(
        "honor" to "huawei",
        "redmi" to "xiaomi",
        "poco" to "xiaomi"
    )

    private val dontKillMyAppVendors = listOf(
        "asus",
        "blackview",
        "google",
        "hmd-global",
        "htc",
        "huawei",
        "lenovo",
        "meizu",
        "motorola",
        "nokia",
        "oneplus",
        "oppo",
        "realme",
        "samsung",
        "sony",
        "tecno",
        "ulefone",
        "unihertz",
        "vivo",
        "wiko",
        "xiaomi"
    )

    fun openDontKillMyAppGuide(context: Context) {
        // Normalizes, for example, " HMD Global" to "hmd-global" so it can match the hyphenated
        // vendor names below.
        val manufacturer = Build.MANUFACTURER.orEmpty().trim().lowercase(Locale.ROOT).replace(' ', '-')
        // Aliases take precedence; otherwise fall back to a known vendor prefix, or the site's index page
        val vendor = getVendorAlias(manufacturer)
            ?: dontKillMyAppVendors.firstOrNull { vendor -> manufacturer.startsWith(vendor) }
        // With no alias or vendor match, vendor is null and the URL ends at the site's root path.
        val url = "https://dontkillmyapp.com/${vendor.orEmpty()}"
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (error: Throwable) {
            Timber.w(error, "Could not open dontkillmyapp.com")
        }
    }
}
