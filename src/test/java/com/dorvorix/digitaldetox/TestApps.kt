/*
 * Test helper that registers an app with Robolectric's package manager: a package with a label,
 * plus a launcher activity named after the package.
 */
package com.dorvorix.digitaldetox

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/** Installs an app with a launcher entry, as the app lists and the launcher widget find them. */
fun installLauncherApp(packageName: String, label: String) {
    val packages = shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager)
    packages.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    // With the MAIN action and the LAUNCHER category, queries for launcher activities return this
    // activity.
    val main = ComponentName(packageName, "$packageName.Main")
    packages.addActivityIfNotPresent(main)
    packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}
