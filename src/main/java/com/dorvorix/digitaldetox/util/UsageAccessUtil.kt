/*
 * Reports whether this app may read usage statistics by checking the GET_USAGE_STATS app op for
 * its own uid and package. It falls back to the PACKAGE_USAGE_STATS permission only when the op is
 * still in its default mode.
 */
package com.dorvorix.digitaldetox.util

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process

/**
 * Prüft den Nutzungszugriff (Zugriff auf Nutzungsdaten).
 */
object UsageAccessUtil {

    /** Hat der Nutzer den Zugriff auf Nutzungsdaten erteilt? */
    fun hasUsageAccess(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // From Android Q onward, unsafeCheckOpNoThrow replaces the deprecated checkOpNoThrow; both
        // return a mode instead of throwing.
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName,
            )
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName,
            )
        }
        return if (mode == AppOpsManager.MODE_DEFAULT) {
            // Standardmodus: dann entscheidet die Berechtigung PACKAGE_USAGE_STATS.
            context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            // Any other mode, such as ignored or errored, counts as no access.
            mode == AppOpsManager.MODE_ALLOWED
        }
    }
}
