package com.dorvorix.digitaldetox.util

import android.content.Context
import android.content.pm.PackageInstaller
import android.os.Build

object RestrictedSettingsUtil {
    /**
     * Whether Android may hold back special access, such as usage access, until the user allows
     * restricted settings in the app info: from Android 13 on, for an app installed from a file
     * rather than from a store.
     */
    fun mayBlockSpecialAccess(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        val source = runCatching { context.packageManager.getInstallSourceInfo(context.packageName).packageSource }
            .getOrDefault(PackageInstaller.PACKAGE_SOURCE_UNSPECIFIED)
        return source == PackageInstaller.PACKAGE_SOURCE_LOCAL_FILE ||
            source == PackageInstaller.PACKAGE_SOURCE_DOWNLOADED_FILE
    }
}
