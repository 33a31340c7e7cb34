package com.dorvorix.digitaldetox.widgets.minimal_launcher

import android.content.Context
import com.dorvorix.digitaldetox.data.repository.ApplicationInfoRepository

/** The apps a Minimal Launcher widget can show: those with an entry in the launcher. */
object MinimalLauncherWidgetAppRepository {

    /** Every launchable app, sorted by name. Reads the package manager on every call. */
    fun getLaunchableApps(context: Context): List<LaunchableAppInfo> =
        ApplicationInfoRepository.getInstalledApps()
            .filter { it.hasLaunchIntent }
            .map { LaunchableAppInfo(it.packageName, it.appName, it.appCategory, it.isSystemApp) }
}

/** The apps of [selection] that can still be launched, in the order of the selection. */
internal fun loadLaunchableApps(context: Context, selection: List<WidgetSelectedApp>): List<LaunchableAppInfo> {
    val launchable = MinimalLauncherWidgetAppRepository.getLaunchableApps(context).associateBy { it.packageName }
    return selection.mapNotNull { launchable[it.packageName] }
}
