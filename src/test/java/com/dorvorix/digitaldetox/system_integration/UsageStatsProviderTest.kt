/*
 * Scripts usage events into the shadow UsageStatsManager and checks what
 * UsageStatsProvider.queryEventCounts derives for a one-hour window: foreground time per package,
 * launches per package, and unlocks.
 */
package com.dorvorix.digitaldetox.system_integration

import android.app.Application
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsageStatsProviderTest {
    @Test
    fun eventsAddUpToForegroundTimeLaunchesAndUnlocks() {
        val manager = ApplicationProvider.getApplicationContext<Application>().getSystemService(UsageStatsManager::class.java)
        // The window runs from two hours ago to one hour ago, so all of it lies in the past.
        val start = System.currentTimeMillis() - 2 * HOUR
        val events = shadowOf(manager)
        // "a" was in front before the start and leaves after 5 minutes.
        events.addEvent("a", start + 5 * MIN, Event.ACTIVITY_PAUSED)
        events.addEvent("android", start + 10 * MIN, Event.KEYGUARD_HIDDEN)
        // Resuming after the keyguard is hidden counts as one unlock and as a's launch.
        events.addEvent("a", start + 10 * MIN, Event.ACTIVITY_RESUMED)
        // Another activity of the same app: no new launch.
        events.addEvent("a", start + 12 * MIN, Event.ACTIVITY_PAUSED)
        events.addEvent("a", start + 12 * MIN, Event.ACTIVITY_RESUMED)
        events.addEvent("b", start + 20 * MIN, Event.ACTIVITY_RESUMED)
        // Screen off ends b's first stretch at 30 min; b resumes at 40 min as a new launch.
        events.addEvent("android", start + 30 * MIN, Event.SCREEN_NON_INTERACTIVE)
        events.addEvent("b", start + 40 * MIN, Event.ACTIVITY_RESUMED)

        val counts = UsageStatsProvider.queryEventCounts(start, start + HOUR)!!

        // a: from start to 5 (5 min), then 10 to 20 when b comes in (10 min), for 15. b: 20 to 30
        // (10 min), then 40 to the window end at 60 (20 min), for 30.
        assertEquals(mapOf("a" to 15 * MIN, "b" to 30 * MIN), counts.foregroundTimeByPackage())
        // a launches once, since its resume at 12 min follows its own pause. b launches twice, at
        // 20 and 40 min.
        assertEquals(mapOf("a" to 1, "b" to 2), counts.launchCounts)
        assertEquals(1, counts.unlockCount)
    }

    private companion object {
        const val MIN = 60_000L
        const val HOUR = 60 * MIN
    }
}
