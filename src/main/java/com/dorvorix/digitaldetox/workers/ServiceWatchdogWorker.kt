/*
 * Warns the user when the accessibility service has stopped while keeping it alive is turned on.
 * ServiceWatchdogWorker.schedule enqueues a periodic check under one unique name. Each run either
 * posts an alert through postAlert, whose tap opens the accessibility settings, or removes that
 * alert. postAlert is also used by the other workers of this package, and it creates its channel
 * before every post.
 */
package com.dorvorix.digitaldetox.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.ReliabilitySettings
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Looks every quarter of an hour whether the accessibility service still runs, and tells the
 * user when it stopped while it is to be kept alive.
 */
@HiltWorker
class ServiceWatchdogWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // The service counts as stopped when no instance is set; with keep-alive off, no alert is
        // posted whatever the service's state.
        if (ReliabilitySettings.keepServiceAliveEnabled && DetoxDroidAccessibilityService.instance == null) {
            postAlert(
                applicationContext,
                ALERT_CHANNEL_ID,
                R.string.app_notification_alertChannelName,
                R.string.app_notification_alertChannelDescription,
                NOTIFICATION_ID,
                R.string.reliability_serviceDown_title,
                R.string.reliability_serviceDown_message,
                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
            )
        } else {
            // Runs on every check that passes, so an earlier alert goes away once the service is
            // back or keep-alive is turned off; cancelling an id not shown does nothing.
            applicationContext.getSystemService(NotificationManager::class.java)?.cancel(NOTIFICATION_ID)
        }
        return Result.success()
    }

    companion object {
        private const val WORK = "serviceWatchdog"
        private const val ALERT_CHANNEL_ID = "alert_channel"
        private const val NOTIFICATION_ID = 3

        /** Starts the checks, unless they already run. */
        fun schedule(context: Context) {
            // KEEP leaves an already queued check and its timing as they are, so calling this on
            // each start adds no second chain; 15 minutes is the shortest period WorkManager
            // allows.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK,
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<ServiceWatchdogWorker>(15, TimeUnit.MINUTES).build()
            )
        }
    }
}

/** Posts a notification that opens [intent] when tapped, on its own channel. */
internal fun postAlert(
    context: Context,
    channelId: String,
    @StringRes channelName: Int,
    @StringRes channelDescription: Int,
    id: Int,
    @StringRes title: Int,
    @StringRes text: Int,
    intent: Intent?,
) {
    val notifications = context.getSystemService(NotificationManager::class.java) ?: return
    // Creating a channel whose id already exists keeps its importance and only updates its name
    // and description, so calling this on every post is fine.
    notifications.createNotificationChannel(
        NotificationChannel(channelId, context.getString(channelName), NotificationManager.IMPORTANCE_DEFAULT)
            .apply { description = context.getString(channelDescription) }
    )
    val notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_launcher_foreground_outlined)
        .setContentTitle(context.getString(title))
        .setContentText(context.getString(text))
        .setAutoCancel(true)
        .apply {
            intent?.let {
                // The notification id is also the request code, so alerts with different ids keep
                // separate pending intents; NEW_TASK lets the activity start from outside one, and
                // FLAG_IMMUTABLE is required from Android 12 on.
                setContentIntent(PendingIntent.getActivity(context, id, it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE))
            }
        }
        .build()
    // Without the notification permission Android drops it.
    notifications.notify(id, notification)
}
