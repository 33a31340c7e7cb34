/*
 * Robolectric tests that drive three view models directly, with no screen, and check what each
 * writes to the app's shared objects. Those objects are rule groups, the preferences store, the
 * premium sheet controller and the commitment password feature. They outlive a single test, so
 * clean() resets most of them first. The usage test also builds a database through DatabaseModule
 * and reads it back through a repository. Work the view models hand to coroutines only moves on
 * when the main looper is pumped, which is what waitFor does between reads.
 */
package com.dorvorix.digitaldetox.ui.screens

import android.app.AppOpsManager
import android.app.Application
import android.os.Looper
import android.os.Process
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DailyAppUsage
import com.dorvorix.digitaldetox.data.DatabaseModule
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordViewModel
import com.dorvorix.digitaldetox.ui.screens.schedule.ScheduleViewModel
import com.dorvorix.digitaldetox.ui.screens.usage_stats.TimeFrame
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsViewModel
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the view models keep while the screens change settings through them. */
@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    /**
     * The application context that every view model here is built with.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun clean() {
        // Groups, stored preferences and the sheet are shared objects, so each test starts with no
        // groups, an empty store and a hidden sheet.
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        runBlocking { dataStore.edit { it.clear() } }
        PremiumSheetController.hide()
    }

    /** Runs the main thread until [done], while the view model's coroutines work. */
    private fun <T> waitFor(read: () -> T, done: (T) -> Boolean): T {
        // 200 rounds of at least 10 ms sleep give the view model roughly two seconds, plus idle
        // time, before the test fails.
        repeat(200) {
            // Runs the tasks queued on the paused main looper, so coroutines dispatched to the
            // main thread make progress.
            shadowOf(Looper.getMainLooper()).idle()
            // The non-local return leaves waitFor with the first value that done accepts.
            read().let { if (done(it)) return it }
            Thread.sleep(10)
        }
        // Throws IllegalStateException, which fails the test.
        error("Still waiting")
    }

    @Test
    fun lockedPasswordOnlyLengthensTheRecovery() {
        // A set password plus activation puts the feature in its locked state before the view
        // model is built.
        CommitmentPasswordFeature.setPassword("correct horse")
        CommitmentPasswordFeature.updateActivationState(newIsActivated = true, newIsPasswordSet = true)
        val viewModel = CommitmentPasswordViewModel(app)
        // Asking for 1 day while locked does not shorten the recovery: the value read back is 3,
        // and the longer request for 7 is taken.
        viewModel.changeRecoveryDays(1)
        assertEquals(3, CommitmentPasswordFeature.recoveryDays)
        viewModel.changeRecoveryDays(7)
        assertEquals(7, CommitmentPasswordFeature.recoveryDays)
        // clean() does not reset this feature, so it is switched off here for the tests that
        // follow.
        CommitmentPasswordFeature.updateActivationState(newIsActivated = false, newIsPasswordSet = false)
    }

    @Test
    fun scheduleSheetAddsEditsAndDeletesTheGroupsRules() {
        // The group's id, passed as "featureId", is how the schedule view model finds the group
        // whose rules it edits.
        val group = RuleGroups.create { name = "Evenings" }
        val viewModel = ScheduleViewModel(app, SavedStateHandle(mapOf("featureId" to group.id)))
        val rule = FeatureScheduleRule(emptyList(), LocalTime.of(18, 0), LocalTime.of(22, 0))
        // The index equal to the current rule count points one past the last rule, so saving
        // appends the rule instead of replacing one.
        viewModel.setEditedRule(viewModel.rules.value.size to rule)
        // Only the end changes: the saved rule keeps its 18:00 start and ends at 23:00.
        viewModel.updateBottomSheet(end = LocalTime.of(23, 0))
        viewModel.onSaveClick()
        assertEquals(setOf(rule.copy(end = LocalTime.of(23, 0))), RuleGroups[group.id]!!.scheduleRules)

        // updateRule writes straight through without the sheet, so index 0 now holds a disabled
        // copy of the original 18:00–22:00 rule, and the 23:00 version is gone.
        viewModel.updateRule(0, rule.copy(enabled = false))
        assertEquals(setOf(rule.copy(enabled = false)), RuleGroups[group.id]!!.scheduleRules)
        // Deleting acts on the rule at the index of the edited pair, here the only one.
        viewModel.setEditedRule(0 to rule)
        viewModel.onDeleteClick()
        assertEquals(emptySet<FeatureScheduleRule>(), RuleGroups[group.id]!!.scheduleRules)
    }

    @Test
    fun usageLeavesOutExcludedAppsAndKeepsLongerTimeFramesForPremium() {
        // Without usage access the stored days count, today's too.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        // The same database backs both the rows inserted here and the repository the view model
        // reads.
        val database = DatabaseModule.provideAppDatabase(app)
        val today = LocalDate.now()
        runBlocking {
            // Two apps on the same day: feed with 60,000 ms and mail with 30,000 ms.
            DatabaseModule.provideDailyAppUsageDao(database)
                .upsertAll(listOf(DailyAppUsage(today, "com.example.feed", 60_000, 3), DailyAppUsage(today, "com.example.mail", 30_000, 1)))
        }
        // Each DAO comes from the one database, so the view model sees the rows upserted above.
        val viewModel = UsageStatsViewModel(
            app,
            UsageStatsRepository(
                DatabaseModule.provideDailyAppUsageDao(database),
                DatabaseModule.provideDailyGrayscaleStatsDao(database),
                DatabaseModule.provideDailyDeviceStatsDao(database),
                DatabaseModule.provideSelfMeasuredAppUsageDao(database),
                DatabaseModule.provideDailyWebsiteUsageDao(database),
            ),
        )
        // Waits until the view model has finished refreshing, and is called again after each
        // change to get the new state.
        val loaded = { waitFor({ viewModel.uiState.value }) { !it.isRefreshing } }
        assertEquals(listOf("com.example.feed", "com.example.mail"), loaded().topApps.map { it.packageName })

        // Excluding feed moves it from topApps to excludedApps and drops its time from the totals.
        viewModel.setAppExcluded("com.example.feed", true)
        val state = loaded()
        assertEquals(listOf("com.example.mail"), state.topApps.map { it.packageName })
        assertEquals(listOf("com.example.feed"), state.excludedApps.map { it.packageName })
        // One day entry remains, worth 30,000 ms: the 90,000 ms of both apps minus feed's 60,000
        // ms.
        assertEquals(listOf(30_000L), state.dailyUsage.map { it.totalTimeMs })

        // Without a purchase, a longer time frame opens the premium sheet instead.
        viewModel.setTimeFrame(TimeFrame.LAST_7_DAYS)
        // The sheet is opened from the view model's coroutine, so the trigger is polled until it
        // is set.
        waitFor({ PremiumSheetController.trigger.value }) { it != null }
        assertEquals(PremiumSheetTrigger.LockedFeature(R.string.premium_feature_usageHistory), PremiumSheetController.trigger.value)
        // The time frame is refused rather than applied, so the state stays on TODAY.
        assertEquals(TimeFrame.TODAY, viewModel.uiState.value.timeFrame)
        // Closes the database this test opened.
        database.close()
    }
}
