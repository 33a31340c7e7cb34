package com.dorvorix.digitaldetox.data.repository

/**
 * An installed app.
 */
data class ApplicationInfoData(
    val packageName: String,
    val appName: String,
    /** The name of the app's category as the OS knows it. */
    val appCategory: String,
    val isSystemApp: Boolean,
    /** Raw Android OS category (ApplicationInfo.CATEGORY_* int). */
    val osCategory: Int,
    /** Whether the app shows in the launcher. */
    val hasLaunchIntent: Boolean
)
