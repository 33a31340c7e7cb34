/*
 * Tests the decisions Rules derives from the published rule groups for whatever is in front: lock
 * decisions (Wait, Locked, NotCovered), gray decisions, and the set of locked apps. Each test
 * creates groups, publishes them with RuleGroups.onChanged, reports the foreground with
 * Rules.onForeground, and moves time by idling the main looper. A group's schedule, its budget and
 * its website entries decide whether it covers the app or page.
 */
package com.dorvorix.digitaldetox.rules

import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.util.RulesClock
import com.dorvorix.digitaldetox.websites.WebPage
import com.dorvorix.digitaldetox.websites.Websites
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The decisions the rule groups give for what is in front. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val feed = "com.example.feed"

    @Before
    fun clean() {
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        runBlocking { dataStore.edit { it.clear() } }
        Rules.onNothingInFront()
        // The rules then follow the clock the test moves.
        RulesClock.autoTime = { false }
    }

    /**
     * A rule on one day from MIDNIGHT to MIDNIGHT, which the test expects to cover that whole day.
     */
    private fun wholeDay(day: DayOfWeek) = setOf(FeatureScheduleRule(listOf(day), LocalTime.MIDNIGHT, LocalTime.MIDNIGHT))

    @Test
    fun waitGrayAndLockFollowListScheduleAndBudget() {
        // Taken from RulesClock so that the schedule matches the day the rules themselves read.
        val today = RulesClock.now().dayOfWeek
        val group = RuleGroups.create {
            appExceptions = setOf(feed)
            waitBeforeOpeningMs = 10_000
            grayAfterMs = 30_000
            budgetMs = 60_000
            locks = true
            scheduleRules = wholeDay(today)
        }
        RuleGroups.onChanged()

        // Wait carries the group's waitBeforeOpeningMs, and Color carries grayAfterMs, the time
        // before gray begins. An app outside appExceptions is NotCovered for both.
        assertEquals(Rules.LockDecision.Wait(10_000), Rules.lockDecision(feed))
        assertEquals(Rules.GrayDecision.Color(30_000), Rules.grayDecision(feed))
        assertEquals(Rules.LockDecision.NotCovered, Rules.lockDecision("com.example.other"))
        assertEquals(Rules.GrayDecision.NotCovered, Rules.grayDecision("com.example.other"))

        // The budget is used up while the app is in front.
        Rules.onForeground(feed, null)
        // 61 seconds in front passes the 60_000 ms budget by one second, so the app becomes Locked
        // and Gray and appears in lockedApps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(Rules.LockDecision.Locked(group), Rules.lockDecision(feed))
        assertEquals(Rules.GrayDecision.Gray, Rules.grayDecision(feed))
        assertEquals(setOf(feed), Rules.lockedApps())

        // Moving the schedule to tomorrow removes coverage even though today's budget is spent.
        // onForeground is reported again so the decisions are taken anew.
        group.scheduleRules = wholeDay(today.plus(1))
        RuleGroups.onChanged()
        Rules.onForeground(feed, null)
        assertEquals(Rules.LockDecision.NotCovered, Rules.lockDecision(feed))
        assertEquals(Rules.GrayDecision.NotCovered, Rules.grayDecision(feed))
        assertTrue(Rules.lockedApps().isEmpty())
    }

    @Test
    fun aPageInABrowserIsJudgedByItsWebsiteEntry() {
        // siteEntry returns a nullable entry; the test needs one to exist.
        val shorts = Websites.siteEntry("youtube.com/shorts")!!
        val group = RuleGroups.create { appExceptions = setOf(shorts); locks = true }
        RuleGroups.onChanged()

        // The mobile subdomain page under /shorts resolves to the shorts entry as its subject, so
        // the lock is judged against that entry and not against the browser package.
        val foreground = Rules.onForeground("com.android.chrome", WebPage.parse("https://m.youtube.com/shorts/abc"))
        assertEquals(shorts, foreground.subject)
        assertEquals(Rules.LockDecision.Locked(group), Rules.lockDecision(shorts))
        // Another page on the same host does not match the shorts entry, so the browser is not
        // covered.
        Rules.onForeground("com.android.chrome", WebPage.parse("https://youtube.com/watch"))
        assertEquals(Rules.LockDecision.NotCovered, Rules.lockDecision("com.android.chrome"))
    }
}
