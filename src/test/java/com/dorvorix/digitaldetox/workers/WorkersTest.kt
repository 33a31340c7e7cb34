/*
 * Runs four workers under a test WorkManager whose worker factory is the Hilt-generated one, fed
 * with a map of assisted factories built by hand, and whose executor is synchronous. setUp resets
 * rule groups, DataStore, active features and the rules' foreground state before installing that
 * WorkManager. Tests either enqueue a one-time request and poll until it finishes, or advance the
 * main looper so the code under test arms a delayed work, mark that delay as met and run it.
 * Outcomes are read from secure settings, the usage DAO and the posted notifications.
 */
package com.dorvorix.digitaldetox.workers

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.os.Looper
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import androidx.datastore.preferences.core.edit
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DatabaseModule
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.DISPLAY_DALTONIZER_ENABLED
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.ReliabilitySettings
import com.dorvorix.digitaldetox.util.RulesClock
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each worker run by WorkManager, built by its hand-kept factories as the Hilt graph builds them. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val database = DatabaseModule.provideAppDatabase(context)
    private val appUsageDao = DatabaseModule.provideDailyAppUsageDao(database)
    private val feed = "com.example.feed"
    /**
     * A getter, so the instance is looked up after setUp has installed the test WorkManager rather
     * than when the field is initialized.
     */
    private val workManager get() = WorkManager.getInstance(context)

    @Before
    fun setUp() {
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        runBlocking { dataStore.edit { it.clear() } }
        // Reloaded after the DataStore clear, so the active features match the emptied
        // preferences.
        FeaturesProvider.reloadActiveFeatures()
        Rules.onNothingInFront()
        RulesClock.autoTime = { false }
        // The Hilt WorkerFactory takes a map from class name to Provider, so each assisted factory
        // is wrapped in a Provider that returns it.
        fun factory(assisted: WorkerAssistedFactory<out ListenableWorker>) =
            Provider<WorkerAssistedFactory<out ListenableWorker>> { assisted }
        // Keyed by worker class name, the name WorkManager hands to its factory when it builds a
        // worker.
        val workers = mapOf(
            PasswordRecoveryWorker::class.java.name to factory(
                PasswordRecoveryWorker_AssistedFactory_Impl.createFactoryProvider(PasswordRecoveryWorker_Factory.create()).get()
            ),
            ScheduleBoundaryWorker::class.java.name to factory(
                ScheduleBoundaryWorker_AssistedFactory_Impl.createFactoryProvider(ScheduleBoundaryWorker_Factory.create()).get()
            ),
            ServiceWatchdogWorker::class.java.name to factory(
                ServiceWatchdogWorker_AssistedFactory_Impl.createFactoryProvider(ServiceWatchdogWorker_Factory.create()).get()
            ),
            UsageStatsSnapshotWorker::class.java.name to factory(
                UsageStatsSnapshotWorker_AssistedFactory_Impl.createFactoryProvider(
                    UsageStatsSnapshotWorker_Factory.create(
                        { appUsageDao },
                        { DatabaseModule.provideDailyDeviceStatsDao(database) },
                        { DatabaseModule.provideSelfMeasuredAppUsageDao(database) }
                    )
                ).get()
            ),
        )
        // The synchronous executor runs WorkManager's own tasks on the calling thread; work that
        // resumes on the main thread still needs that looper idled, which runUntilFinished does.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder()
                .setWorkerFactory(WorkerFactoryModule_ProvideFactoryFactory.provideFactory(workers))
                .setExecutor(SynchronousExecutor())
                .build()
        )
    }

    @After
    fun close() = database.close()

    /**
     * Moves the paused main looper's clock forward by the given duration and runs every message
     * that falls due, including delayed ones.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Lets the worker run, on its own thread and the main one, until it is done or replaced. */
    private fun runUntilFinished(id: UUID) {
        // At most 500 tries 10 ms apart, roughly 5 seconds; a missing WorkInfo makes the safe call
        // yield null, and null != false ends the wait just as a finished state does.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (workManager.getWorkInfoById(id).get()?.state?.isFinished != false) return
            Thread.sleep(10)
        }
        error("The work did not finish")
    }

    /** Runs the armed work of [worker] now, as if its delay had passed. */
    private fun runArmed(worker: Class<*>) {
        // WorkManager tags every request with its worker's class name; single fails unless exactly
        // one such work is waiting.
        val id = workManager.getWorkInfosByTag(worker.name).get().single { it.state == WorkInfo.State.ENQUEUED }.id
        // Marks the initial delay as met, so the work becomes runnable without the real wait.
        WorkManagerTestInitHelper.getTestDriver(context)!!.setInitialDelayMet(id)
        runUntilFinished(id)
    }

    private fun runNow(request: androidx.work.OneTimeWorkRequest) {
        workManager.enqueue(request)
        runUntilFinished(request.id)
    }

    private fun notificationTitles() = shadowOf(context.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    @Test
    fun scheduleBoundaryWorkerAppliesTheScheduleThatBegins() {
        // Created so the service is running and receives the window event below.
        val service = Robolectric.buildService(DetoxDroidAccessibilityService::class.java).create().get()
        // The schedule starts one hour after the current minute, so it lies at most 60 minutes
        // ahead, and it lasts one hour.
        val start = RulesClock.now().toLocalTime().truncatedTo(ChronoUnit.MINUTES).plusHours(1)
        RuleGroups.create {
            appExceptions = setOf(feed)
            grayAfterMs = 0
            scheduleRules = setOf(FeatureScheduleRule(emptyList(), start, start.plusHours(1)))
        }
        RuleGroups.onChanged()
        // A window-state change for feed's activity puts feed in front while the schedule has not
        // yet begun.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            packageName = feed
            className = "$feed.MainActivity"
        })
        // The daltonizer setting at 1 is what these rules use to show the screen in gray.
        fun isGray() = Settings.Secure.getInt(context.contentResolver, DISPLAY_DALTONIZER_ENABLED, 0) == 1
        assertFalse(isGray())

        // 61 minutes carries the clock past the start, yet the screen only turns gray when the
        // armed boundary worker actually runs.
        idle(Duration.ofMinutes(61))
        assertFalse(isGray())
        runArmed(ScheduleBoundaryWorker::class.java)
        assertTrue(isGray())
    }

    @Test
    fun snapshotWorkerWritesTheDaysUsage() {
        shadowOf(context).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS)
        val events = shadowOf(context.getSystemService(UsageStatsManager::class.java))
        // One 30-minute session starting two hours ago.
        val start = System.currentTimeMillis() - 2 * HOUR
        events.addEvent(feed, start, Event.ACTIVITY_RESUMED)
        events.addEvent(feed, start + 30 * MINUTE, Event.ACTIVITY_PAUSED)

        runNow(OneTimeWorkRequestBuilder<UsageStatsSnapshotWorker>().build())

        // Two hours ago may still have been yesterday.
        val today = LocalDate.now()
        // Reading from yesterday through today and summing the rows gives the same answer
        // whichever day the session was filed under.
        val rows = runBlocking { appUsageDao.getRange(today.minusDays(1), today) }.filter { it.packageName == feed }
        assertEquals(30 * MINUTE, rows.sumOf { it.totalTimeMs })
        // The single resumed event counts as one launch.
        assertEquals(1, rows.sumOf { it.launchCount })
    }

    @Test
    fun passwordRecoveryWorkerTellsWhenTheRecoveryIsDone() {
        CommitmentPasswordFeature.initiateRecovery(context)
        // Advancing by the recovery duration lets the clock reach the point at which recovery is
        // due, before the armed worker is run.
        idle(Duration.ofMillis(CommitmentPasswordFeature.recoveryDurationMs))

        runArmed(PasswordRecoveryWorker::class.java)
        assertTrue(context.getString(R.string.feature_commitmentPassword_recovery_ready) in notificationTitles())
    }

    @Test
    fun watchdogTellsThatTheServiceStopped() {
        // With keep-alive switched on, the watchdog reports a service that has stopped; creating
        // and then destroying the service leaves it stopped.
        ReliabilitySettings.keepServiceAliveEnabled = true
        Robolectric.buildService(DetoxDroidAccessibilityService::class.java).create().destroy()

        runNow(OneTimeWorkRequestBuilder<ServiceWatchdogWorker>().build())
        assertTrue(context.getString(R.string.reliability_serviceDown_title) in notificationTitles())
    }

    private companion object {
        /**
         * Milliseconds in a minute, as the usage events and the DAO's totals measure time.
         */
        const val MINUTE = 60_000L
        const val HOUR = 60 * MINUTE
    }
}
