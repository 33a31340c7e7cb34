/*
 * Holds one app's package name, app name, category and system-app flag, compared by value.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

data class LaunchableAppInfo(
    val packageName: String,
    val appName: String,
    /** Category of the app. */
    val appCategory: String,
    val isSystemApp: Boolean
)
