/*
 * Stateless key function that maps a launchable app to its package name.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

internal object LaunchableAppPackageName : (LaunchableAppInfo) -> Any {
    override fun invoke(item: LaunchableAppInfo) = item.packageName
}
