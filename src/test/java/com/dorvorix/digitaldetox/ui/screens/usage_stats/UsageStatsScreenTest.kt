package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.app.AppOpsManager
import android.app.Application
import android.app.PendingIntent
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.os.Process
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.platform.app.InstrumentationRegistry
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DailyAppUsage
import com.dorvorix.digitaldetox.data.DatabaseModule
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The usage statistics as the app opens them, from home's screen-time card and the Today widget's
 * rows: today from the system's usage events (feed 4 min, maps 2 min, mail 1 min since midnight),
 * earlier days from the database.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class UsageStatsScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val today = LocalDate.now()

    /** Before the activity starts: past the setup, premium locked, the usage in place. */
    @get:Rule(order = 0)
    val usage = object : ExternalResource() {
        override fun before() {
            runBlocking { dataStore.edit { it.clear() } }
            OnboardingState.isDone = true
            PremiumSheetController.hide()
            // A reading of an earlier test is not today's any more.
            ScreenTimeSurfaces.invalidate(app)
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
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** From home's screen-time card, which shows today's total too. */
    private fun openFromHome() {
        waitForText("7 min")
        rule.onNodeWithText(text(R.string.home_screenTime_today)).performClick()
        waitForText(text(R.string.usageStats_title))
        waitForText(FEED)
    }

    /** A tap on the widget, delivered to the running app as Android does. */
    private fun open(intent: PendingIntent) {
        rule.runOnUiThread {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(rule.activity, shadowOf(intent).savedIntent)
        }
    }

    private fun text(id: Int) = app.getString(id)

    private fun waitForText(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Taps [node] and waits until [done]. Each check first lets the main thread run: the view
     * model's coroutines resume there, and a check that reads no node would not run it.
     */
    private fun tapUntil(node: SemanticsMatcher, done: () -> Boolean) {
        rule.onNode(node).performClick()
        rule.waitUntil(10_000) {
            rule.waitForIdle()
            done()
        }
    }

    @Test
    fun todayAddsUpTheUsageEventsMostUsedFirst() {
        openFromHome()
        val rows = listOf(FEED, MAPS, MAIL).map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(rows.sorted(), rows)
        rule.onNodeWithText("7 min").assertExists()
        rule.onNodeWithText("4 min").assertExists()
    }

    @Test
    fun longerTimeFramesAskForPremiumUntilUnlocked() {
        openFromHome()
        tapUntil(hasText(text(R.string.usageStats_timeframe_last7Days))) { PremiumSheetController.trigger.value != null }
        assertEquals(PremiumSheetTrigger.LockedFeature(R.string.premium_feature_usageHistory), PremiumSheetController.trigger.value)
        rule.onNodeWithText("7 min").assertExists()

        runBlocking { dataStore.edit { it[booleanPreferencesKey("premium_unlocked")] = true } }
        // Three days ago from the database and today's events; ten days ago lies outside.
        tapUntil(hasText(text(R.string.usageStats_timeframe_last7Days))) { rule.onAllNodesWithText("1 h 7 min").fetchSemanticsNodes().isNotEmpty() }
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
        openFromHome()
        tapUntil(hasContentDescription(text(R.string.usageStats_exclusions_title))) {
            rule.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty()
        }
        // The sheet's first app is the most used one.
        rule.onAllNodes(isToggleable())[0].performClick()
        waitForText("3 min")
        assertEquals(setOf(FEED), UsageStatsSettings.excludedApps)
        assertEquals(0, rule.onAllNodesWithText("7 min").fetchSemanticsNodes().size)
        // Back on home, the card counts without it as well.
        Espresso.pressBack()
        rule.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        waitForText(text(R.string.home_screenTime_today))
        waitForText("3 min")
    }

    private companion object {
        const val FEED = "com.example.feed"
        const val MAPS = "com.example.maps"
        const val MAIL = "com.example.mail"
        const val MIN = 60_000L
    }
}
