/*
 * Lists the installed apps the package manager reports, each with a readable name, a localized
 * category label, a system flag and whether a launcher activity exists. The launcher packages are
 * gathered once per call and then matched against every app. The results are sorted by name
 * without regard to case, so "alpha" comes before "Beta".
 */
package com.dorvorix.digitaldetox.data.repository

import android.content.Intent
import android.content.pm.ApplicationInfo
import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.R

/**
 * Reads the installed apps from the package manager.
 */
object ApplicationInfoRepository {

    /** Every installed app, sorted by name. Reads the package manager on every call. */
    fun getInstalledApps(): List<ApplicationInfoData> {
        val context = DetoxDroidApplication.appContext
        val packageManager = context.packageManager
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // A set, so a package with several launcher activities counts once and each membership
        // check below is a hash lookup.
        val launchable = packageManager.queryIntentActivities(launcherIntent, 0)
            .mapTo(HashSet()) { it.activityInfo.packageName }
        // An app counts as a system app when the FLAG_SYSTEM bit is set in its flags.
        return packageManager.getInstalledApplications(0).map { info ->
            ApplicationInfoData(
                packageName = info.packageName,
                appName = info.loadLabel(packageManager).toString(),
                appCategory = context.getString(categoryName(info.category)),
                isSystemApp = info.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                osCategory = info.category,
                hasLaunchIntent = info.packageName in launchable
            )
        }.sortedBy { it.appName.lowercase() }
    }

    /**
     * Maps the OS category number to a string resource. Any value not listed here, including an
     * undefined category, falls back to "other".
     */
    private fun categoryName(category: Int): Int = when (category) {
        ApplicationInfo.CATEGORY_AUDIO -> R.string.appCategories_audio
        ApplicationInfo.CATEGORY_GAME -> R.string.appCategories_games
        ApplicationInfo.CATEGORY_IMAGE -> R.string.appCategories_image
        ApplicationInfo.CATEGORY_MAPS -> R.string.appCategories_maps
        ApplicationInfo.CATEGORY_NEWS -> R.string.appCategories_news
        ApplicationInfo.CATEGORY_PRODUCTIVITY -> R.string.appCategories_productivity
        ApplicationInfo.CATEGORY_SOCIAL -> R.string.appCategories_social
        ApplicationInfo.CATEGORY_VIDEO -> R.string.appCategories_video
        else -> R.string.appCategories_other
    }
}
