package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.app.AppOpsManager
import android.app.Application
import android.app.PendingIntent
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.os.Process
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DailyAppUsage
import com.dorvorix.digitaldetox.data.DatabaseModule
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The usage statistics as the Today widget opens them: today from the system's usage events
 * (feed 4 min, maps 2 min, mail 1 min since midnight), earlier days from the database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class UsageStatsScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val today = LocalDate.now()

    @Before
    fun setUp() {
        runBlocking { dataStore.edit { it.clear() } }
        PremiumSheetController.hide()
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val midnight = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val events = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        listOf(FEED to 0..4, MAPS to 4..6, MAIL to 6..7).forEach { (packageName, minutes) ->
            events.addEvent(packageName, midnight + minutes.first * MIN, Event.ACTIVITY_RESUMED)
            events.addEvent(packageName, midnight + minutes.last * MIN, Event.ACTIVITY_PAUSED)
        }
        val database = DatabaseModule.provideAppDatabase(app)
        runBlocking {
            DatabaseModule.provideDailyAppUsageDao(database).upsertAll(
                listOf(DailyAppUsage(today.minusDays(3), FEED, 60 * MIN, 5), DailyAppUsage(today.minusDays(10), MAIL, 100 * MIN, 9))
            )
        }
        database.close()
    }

    private fun open(intent: PendingIntent) {
        ActivityScenario.launch<MainActivity>(shadowOf(intent).savedIntent)
    }

    private fun text(id: Int) = app.getString(id)

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun todayAddsUpTheUsageEventsMostUsedFirst() {
        open(MainActivity.openUsageStatsIntent(app))
        waitForText("7 min")
        val rows = listOf(FEED, MAPS, MAIL).map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(rows.sorted(), rows)
        rule.onNodeWithText("4 min").assertExists()
    }

    @Test
    fun longerTimeFramesAskForPremiumUntilUnlocked() {
        open(MainActivity.openUsageStatsIntent(app))
        waitForText("7 min")
        rule.onNodeWithText(text(R.string.usageStats_timeframe_last7Days)).performClick()
        rule.waitUntil { PremiumSheetController.trigger.value != null }
        assertEquals(PremiumSheetTrigger.LockedFeature(R.string.premium_feature_usageHistory), PremiumSheetController.trigger.value)
        rule.onNodeWithText("7 min").assertExists()

        runBlocking { dataStore.edit { it[booleanPreferencesKey("premium_unlocked")] = true } }
        rule.onNodeWithText(text(R.string.usageStats_timeframe_last7Days)).performClick()
        // Three days ago from the database and today's events; ten days ago lies outside.
        waitForText("1 h 7 min")
    }

    @Test
    fun customRangeTakesOnlyDaysTheCalendarOffers() {
        runBlocking { dataStore.edit { it[booleanPreferencesKey("premium_unlocked")] = true } }
        open(MainActivity.openUsageStatsIntent(app))
        waitForText("7 min")
        rule.onNodeWithText(text(R.string.usageStats_timeframe_custom)).performClick()
        val switchToInput = rule.onNodeWithContentDescription(text(R.string.usageStats_timeframe_custom_switchToInput)).assertExists()
        // The text fields keep Compose busy; the clock moves only when told to.
        rule.mainClock.autoAdvance = false
        switchToInput.performClick()
        rule.mainClock.advanceTimeBy(1000)
        val (start, end) = rule.onAllNodes(hasSetTextAction()).let { it[0] to it[1] }
        val format = DateTimeFormatter.ofPattern("d/M/yyyy")
        start.performTextReplacement(today.minusDays(10).format(format))
        end.performTextReplacement(today.plusDays(1).format(format))
        rule.onNodeWithText(text(android.R.string.ok)).assertIsNotEnabled()
        end.performTextReplacement(today.minusDays(1).format(format))
        rule.onNodeWithText(text(android.R.string.ok)).assertIsEnabled().performClick()
        rule.mainClock.autoAdvance = true
        waitForText("2 h 40 min")
    }

    @Test
    fun widgetRowOpensTheAppsSheet() {
        open(MainActivity.openAppUsageIntent(app, FEED))
        waitForText(text(R.string.usageStats_appDetails))
        // The row in the list and the sheet's header.
        assertEquals(2, rule.onAllNodesWithText(FEED).fetchSemanticsNodes().size)
        rule.onNodeWithText(text(R.string.usageStats_quickActions)).assertExists()
    }

    @Test
    fun leftOutAppLeavesTheTotal() {
        open(MainActivity.openUsageStatsIntent(app))
        waitForText("7 min")
        rule.onNodeWithContentDescription(text(R.string.usageStats_exclusions_title)).performClick()
        // The sheet's first app is the most used one.
        rule.waitUntil { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(isToggleable())[0].performClick()
        waitForText("3 min")
        assertEquals(setOf(FEED), UsageStatsSettings.excludedApps)
        assertEquals(0, rule.onAllNodesWithText("7 min").fetchSemanticsNodes().size)
    }

    private companion object {
        const val FEED = "com.example.feed"
        const val MAPS = "com.example.maps"
        const val MAIL = "com.example.mail"
        const val MIN = 60_000L
    }
}
