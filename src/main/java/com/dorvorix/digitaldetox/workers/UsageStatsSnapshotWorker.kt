package com.dorvorix.digitaldetox.workers

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorvorix.digitaldetox.data.DailyAppUsage
import com.dorvorix.digitaldetox.data.DailyAppUsageDao
import com.dorvorix.digitaldetox.data.DailyDeviceStats
import com.dorvorix.digitaldetox.data.DailyDeviceStatsDao
import com.dorvorix.digitaldetox.data.SelfMeasuredAppUsage
import com.dorvorix.digitaldetox.data.SelfMeasuredAppUsageDao
import com.dorvorix.digitaldetox.features.UsageStatsTracker
import com.dorvorix.digitaldetox.system_integration.UsageStatsProvider
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.startOfDayMillis
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.LocalDate
import java.util.concurrent.TimeUnit

/**
 * Keeps the usage history: every hour it writes the day's usage per app and the unlocks, from
 * the system's usage stats, and the foreground time the app measured itself.
 */
@HiltWorker
class UsageStatsSnapshotWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val appUsageDao: DailyAppUsageDao,
    private val deviceStatsDao: DailyDeviceStatsDao,
    private val selfMeasuredDao: SelfMeasuredAppUsageDao,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val today = LocalDate.now()
        if (UsageAccessUtil.hasUsageAccess(applicationContext)) {
            // Yesterday is written once more, so its last hours before midnight are in as well.
            for (day in listOf(today.minusDays(1), today)) {
                val counts = UsageStatsProvider.queryEventCounts(day.startOfDayMillis(), day.plusDays(1).startOfDayMillis())
                    ?: continue
                appUsageDao.upsertAll(counts.foregroundTimeByPackage().map { (packageName, ms) ->
                    DailyAppUsage(day, packageName, ms, counts.launchCounts[packageName] ?: 0)
                })
                // Scroll breaks and blocks are not counted anywhere yet.
                deviceStatsDao.upsertAll(listOf(DailyDeviceStats(day, counts.unlockCount, 0, 0)))
            }
        }
        val recorder = UsageStatsTracker.foregroundTimeRecorder
        // Until the service restored what was measured earlier today, the recorder knows only part of it.
        if (recorder.isComplete(today)) {
            selfMeasuredDao.upsertAll(recorder.snapshot(today).map { (packageName, time) ->
                SelfMeasuredAppUsage(today, packageName, time.foregroundMs, time.launchCount)
            })
        }
        return Result.success()
    }

    companion object {
        private const val WORK = "usageStatsSnapshot"

        /** Starts the hourly snapshots, unless they already run. */
        fun schedule(context: Context) {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK,
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<UsageStatsSnapshotWorker>(1, TimeUnit.HOURS).build()
            )
        }
    }
}
