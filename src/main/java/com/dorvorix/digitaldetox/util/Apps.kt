package com.dorvorix.digitaldetox.util

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap

/** The name the app with [packageName] shows, or the package name when it is not installed. */
fun Context.appLabel(packageName: String): String = runCatching {
    packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
}.getOrDefault(packageName)

/** The app's category as the system knows it ([ApplicationInfo.category]). */
fun appCategory(context: Context, packageName: String): Int = runCatching {
    context.packageManager.getApplicationInfo(packageName, 0).category
}.getOrDefault(ApplicationInfo.CATEGORY_UNDEFINED)

/** The app's icon drawn at [sizePx], or null when it has none. */
fun appIconBitmap(context: Context, packageName: String, sizePx: Int): Bitmap? = runCatching {
    context.packageManager.getApplicationIcon(packageName).toBitmap(sizePx, sizePx)
}.getOrNull()

/** Whether this app may change secure settings, which adb, Shizuku or root can grant. */
fun hasWriteSecureSettings(context: Context): Boolean =
    context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED
