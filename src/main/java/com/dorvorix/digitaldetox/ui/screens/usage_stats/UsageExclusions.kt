package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.content.Context
import com.dorvorix.digitaldetox.util.appCategory

/**
 * The excluded apps (by package name) and excluded app categories, read once from
 * [UsageStatsSettings].
 */
class UsageExclusions(private val context: Context) {
    /**
     * Both sets are read once, when this object is built; later changes to the settings are not
     * seen by it.
     */
    val apps: Set<String> = UsageStatsSettings.excludedApps
    val categories: Set<Int> = UsageStatsSettings.excludedCategories

    val isEmpty get() = apps.isEmpty() && categories.isEmpty()

    /** Whether the app is excluded on its own or through its category. */
    fun excludes(packageName: String): Boolean {
        // The category lookup runs only when the app is not excluded by name and at least one
        // category is excluded.
        return packageName in apps ||
                (categories.isNotEmpty() && appCategory(context, packageName) in categories)
    }
}
