/*
 * Tests the feature objects as rule groups drive them, under Robolectric. Each test builds groups
 * with RuleGroups.create and publishes them with RuleGroups.onChanged, then checks the features
 * FeaturesProvider reports and the secure daltonizer setting that marks gray. The @Before step
 * resets every shared singleton first, because these objects outlive one test in the same process.
 * Timed behaviour, such as a pause running out or the brake ending, fires by advancing the paused
 * main looper with idle rather than by real waiting.
 */
package com.dorvorix.digitaldetox.features

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.rules.BrakeMode
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.util.AccessibilityEventUtil
import com.dorvorix.digitaldetox.util.RulesClock
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The features as the rule groups, the brake, the pause button and the password drive them. */
@RunWith(RobolectricTestRunner::class)
class FeaturesTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A package name that serves as the group's app entry and as the app reported in front.
     */
    private val feed = "com.example.feed"

    @Before
    fun clean() {
        // Removes every group an earlier test left, so each case starts with no rules.
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        PauseButtonFeature.resume()
        // Wipes the shared preferences store, so values an earlier test wrote through it do not
        // carry over.
        runBlocking { dataStore.edit { it.clear() } }
        // Runs after the groups and the store are cleared, so the active set is rebuilt from the
        // empty state and not from leftovers.
        FeaturesProvider.reloadActiveFeatures()
        Rules.onNothingInFront()
        // Set again on every run, because RulesClock is shared and an earlier test may have left a
        // different lambda.
        RulesClock.autoTime = { false }
    }

    /**
     * Moves the main looper's clock forward by duration and runs every task that falls due in that
     * span, so timers fire without real waiting.
     */
    private fun idle(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * A missing setting reads as 0 and so counts as not gray; only the value 1 counts as gray.
     */
    private val isGray get() = Settings.Secure.getInt(context.contentResolver, DISPLAY_DALTONIZER_ENABLED, 0) == 1

    /** A group that grays [feed] from the start, with [feed] in front. */
    private fun grayFeedInFront(): RuleGroup {
        // Starts the accessibility service before the group exists, so the gray step below runs
        // with a live service.
        Robolectric.setupService(DetoxDroidAccessibilityService::class.java)
        // A grayAfterMs of 0 grays the app at once instead of after a stretch of use.
        val group = RuleGroups.create { appExceptions = setOf(feed); grayAfterMs = 0 }
        RuleGroups.onChanged()
        Rules.onForeground(feed, null)
        // Applies gray straight away for the app in front, with an empty event from
        // AccessibilityEventUtil.
        GrayscaleAppsFeature.onAppOpened(context, feed, AccessibilityEventUtil.createEvent())
        return group
    }

    /**
     * A group with only a gray step runs GrayscaleAppsFeature alone. Disabling the group stops it,
     * and adding a wait and a scroll limit brings in two more features.
     */
    @Test
    fun featuresStartAndStopWithTheGroupsUsingThem() {
        val group = grayFeedInFront()
        assertTrue(isGray)
        assertEquals(setOf(GrayscaleAppsFeature), FeaturesProvider.getActiveFeatures())

        // The flag alone changes nothing; the onChanged call after it is what lifts the gray and
        // empties the active set.
        group.isEnabled = false
        RuleGroups.onChanged()
        assertFalse(isGray)
        assertTrue(FeaturesProvider.getActiveFeatures().isEmpty())

        group.isEnabled = true
        // Going by the asserted set, the wait step brings in DisableAppsFeature and the scroll
        // limit brings in BreakDoomScrollingFeature.
        group.waitBeforeOpeningMs = 5_000
        group.scrollBreakAfterMs = 60_000
        RuleGroups.onChanged()
        assertTrue(isGray)
        assertEquals(
            setOf(DisableAppsFeature, GrayscaleAppsFeature, BreakDoomScrollingFeature),
            FeaturesProvider.getActiveFeatures()
        )
    }

    @Test
    fun pauseHoldsThePausableFeaturesAndResumesThem() {
        // A new process has no earlier pause; Robolectric keeps the one another test took, on its own clock.
        PauseButtonFeature::class.java.getDeclaredField("lastPausedAt").apply { isAccessible = true }.set(null, null)
        grayFeedInFront()
        // The pause only takes effect once the feature is activated. The pause lasts 2 minutes,
        // which idle(2 min) below matches exactly.
        PauseButtonFeature.isActivated = true
        PauseButtonFeature.pauseDurationMs = TimeUnit.MINUTES.toMillis(2)

        // The first pause succeeds and lifts gray, but it never holds the emergency brake. A
        // second pause while one is running returns false.
        assertTrue(PauseButtonFeature.pause(context))
        assertTrue(PauseButtonFeature.isFeaturePaused(GrayscaleAppsFeature))
        assertFalse(PauseButtonFeature.isFeaturePaused(EmergencyBrakeFeature))
        assertFalse(isGray)
        assertFalse(PauseButtonFeature.pause(context))

        // Exactly the pause length: once it is over, the held feature applies again and the app
        // turns gray.
        idle(Duration.ofMinutes(2))
        assertFalse(PauseButtonFeature.isPausing)
        assertTrue(isGray)
    }

    @Test
    fun brakePullsExtendsUndoesAndEnds() {
        // This group locks feed only while the brake is on, so the brake has something to enforce.
        val group = RuleGroups.create { appExceptions = setOf(feed); brakeMode = BrakeMode.LOCK }
        RuleGroups.onChanged()
        // The pull is refused while the brake feature is not activated.
        assertFalse(EmergencyBrakeFeature.pull(context, TimeUnit.MINUTES.toMillis(30)))
        EmergencyBrakeFeature.isActivated = true

        assertTrue(EmergencyBrakeFeature.pull(context, TimeUnit.MINUTES.toMillis(30)))
        assertEquals(Rules.LockDecision.Locked(group), Rules.lockDecision(feed))
        assertTrue(EmergencyBrakeFeature.extend(context, TimeUnit.MINUTES.toMillis(10)))
        // 30 minutes pulled plus 10 extended gives 40 minutes left, since no looper time has
        // passed.
        assertEquals(TimeUnit.MINUTES.toMillis(40), EmergencyBrakeFeature.remainingMs())
        // An undo right after the pull succeeds and drops the lock. After one minute, at the call
        // below, it is refused.
        assertTrue(EmergencyBrakeFeature.undo(context))
        assertFalse(EmergencyBrakeFeature.isBraking)
        assertEquals(Rules.LockDecision.NotCovered, Rules.lockDecision(feed))

        EmergencyBrakeFeature.pull(context, TimeUnit.MINUTES.toMillis(30))
        idle(Duration.ofMinutes(1))
        assertFalse(EmergencyBrakeFeature.undo(context))
        // Once an end is requested, the remaining time becomes endWaitMs, and the 11 minutes idled
        // below must cover that wait for the brake to stop.
        EmergencyBrakeFeature.requestEnd(context)
        assertTrue(EmergencyBrakeFeature.isEndRequested)
        assertEquals(EmergencyBrakeFeature.endWaitMs, EmergencyBrakeFeature.remainingMs())
        idle(Duration.ofMinutes(11))
        assertFalse(EmergencyBrakeFeature.isBraking)
        assertEquals(Rules.LockDecision.NotCovered, Rules.lockDecision(feed))
    }

    @Test
    fun commitmentPasswordLocksChosenSettingsUntilTheRightPassphrase() {
        val password = CommitmentPasswordFeature
        password.setPassword("correct horse")
        // Only the listed feature ids are locked; the disable-apps settings stay open, as the next
        // asserts show.
        password.lockedFeatureIds = setOf(grayscaleAppsFeatureId)
        password.updateActivationState(newIsActivated = true, newIsPasswordSet = true)

        assertTrue(FeaturesProvider.areSettingsLocked(grayscaleAppsFeatureId))
        assertFalse(FeaturesProvider.areSettingsLocked(disableAppsFeatureId))
        assertFalse(password.verifyPassword(context, "wrong horse"))
        // Here the session opens through a separate unlockSession call made after the right
        // passphrase, and lockSession closes it again.
        assertTrue(password.verifyPassword(context, "correct horse"))
        password.unlockSession()
        assertFalse(FeaturesProvider.areSettingsLocked(grayscaleAppsFeatureId))
        password.lockSession()
        assertTrue(FeaturesProvider.areSettingsLocked(grayscaleAppsFeatureId))
    }
}
