/*
 * Suspending loader that returns the launchable apps for the stored context by delegating to the
 * widget app repository.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class LaunchableAppsLoader(
    private val context: Context
) : suspend (CoroutineScope) -> List<LaunchableAppInfo> {

    override suspend fun invoke(scope: CoroutineScope): List<LaunchableAppInfo> {
        return MinimalLauncherWidgetAppRepository.getLaunchableApps(context)
    }

}
