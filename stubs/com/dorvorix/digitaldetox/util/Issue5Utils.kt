package com.dorvorix.digitaldetox.util

import android.content.Context
import android.content.Intent

// Temporary, until issue 5.
object ShizukuUtils {
    fun canExecuteCommandsSilently() = false
    fun isSafePackageName(name: String) = true
    fun executeCommand(script: String, callback: (Boolean, String?) -> Unit) = callback(false, null)
}

object NavigationUtil {
    fun openOverlayPermissionsSettings(context: Context) {}
    fun startFirstAvailable(context: Context, vararg intents: Intent) {}
    fun appInfoSettingsIntent(context: Context) = Intent()
}
