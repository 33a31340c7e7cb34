/*
 * Reports whether notifications from the accessibility service's channel can be shown, and opens
 * that channel's settings. areNotificationsEnabled requires three things in order. First, the
 * runtime permission, which is only needed from Android 13. Second, the app-wide notification
 * switch. Third, a service channel that the user has not set to IMPORTANCE_NONE.
 */
package com.dorvorix.digitaldetox.util

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService

object NotificationHelper {

    val notificationPermission: String
        get() = Manifest.permission.POST_NOTIFICATIONS

    fun hasNotificationPermission(context: Context): Boolean {
        // Below API 33 there is no runtime notification permission, so it is treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        if (!hasNotificationPermission(context)) return false

        val manager = NotificationManagerCompat.from(context)
        val notificationsEnabled = manager.areNotificationsEnabled()

        val systemManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        // Null both when the NotificationManager cannot be obtained and when the channel does not
        // exist; either case compares unequal to IMPORTANCE_NONE.
        val serviceChannelImportance = systemManager
            ?.getNotificationChannel(DetoxDroidAccessibilityService.CHANNEL_ID)
            ?.importance

        // A missing channel counts as enabled; only a channel blocked by the user disables notifications
        val serviceChannelEnabled = serviceChannelImportance != NotificationManager.IMPORTANCE_NONE
        return notificationsEnabled && serviceChannelEnabled
    }

    fun openNotificationSettings(context: Context) {
        // Targets the same channel id that areNotificationsEnabled inspects, so users land where
        // the blocking setting lives.
        NavigationUtil.openNotificationChannelSettings(context, DetoxDroidAccessibilityService.CHANNEL_ID)
    }
}
