/*
 * Compose tests that launch MainActivity themselves through ActivityScenario, so one test can
 * start it with its own tamper-warning intent. start keeps the activity's navigation view model,
 * which open then uses to jump straight to a feature's screen. click scrolls to a node before
 * clicking, while tap is for dialogs and overlays that do not scroll. startedActivities drains the
 * intents Robolectric recorded, so each call returns only those started since the last. Before
 * each test the store is cleared and the commitment password session is locked again.
 */
package com.dorvorix.digitaldetox.ui.screens.feature

import android.app.Application
import android.app.admin.DeviceAdminReceiver
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.features.BreakDoomScrollingFeature
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.features.DoNotDisturbFeature
import com.dorvorix.digitaldetox.features.DoomScrollingSensitivity
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.GrayscaleAppsFeature
import com.dorvorix.digitaldetox.features.PauseButtonFeature
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidDeviceAdminReceiver
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The feature screens, opened from the app's start as the home screen and the groups open them. */
@RunWith(RobolectricTestRunner::class)
class FeatureScreensTest {
    /**
     * An empty rule attaches to whatever activity the test launches itself with start.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Set by start; calling open before start would fail, since the property is not initialized
     * yet.
     */
    private lateinit var navViewModel: NavViewModel

    @Before
    fun clean() {
        runBlocking { dataStore.edit { it.clear() } }
        // Locks the session again, so an unlock from an earlier test does not carry over.
        CommitmentPasswordFeature.lockSession()
    }

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
        ActivityScenario.launch<MainActivity>(intent).onActivity { navViewModel = ViewModelProvider(it)[NavViewModel::class.java] }

    private fun open(route: NavigationRoutes) {
        // runOnIdle waits for the UI to settle and runs the navigation on the main thread.
        rule.runOnIdle { navViewModel.openRoute(route) }
    }

    /**
     * performScrollTo needs a scrollable parent, which is why dialogs and overlays use tap
     * instead.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    /** Clicks in a dialog or an overlay, which do not scroll. */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * generateSequence stops at the first null, which empties the shadow's queue of started
     * intents.
     */
    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * The first toggleable node on a feature screen is taken to be the feature's on/off switch.
     */
    private fun toggleFeature() = rule.onAllNodes(isToggleable()).onFirst().performClick()

    @Test
    fun eachFeatureScreenOpensAndItsMainSettingChangesTheFeature() {
        start()
        open(NavigationRoutes.ManageFeature(DisableAppsFeature.id))
        // Choosing suspend both sets the mode and pushes the Shizuku setup route, which the next
        // checks find at the top of the back stack.
        click("Suspend")
        assertEquals(DisableAppsFeature.OperationMode.SUSPEND, DisableAppsFeature.operationMode)
        // Suspending needs Shizuku, whose setup opens.
        rule.onNodeWithText("Set up app pausing").assertExists()
        assertEquals(NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.SUSPEND), navViewModel.navController.backstack.entries.last().destination)

        open(NavigationRoutes.ManageFeature(GrayscaleAppsFeature.id))
        click("System grayscale")
        assertFalse(GrayscaleAppsFeature.useSystemGrayscale)

        open(NavigationRoutes.ManageFeature(BreakDoomScrollingFeature.id))
        click("Strict")
        assertEquals(DoomScrollingSensitivity.STRICT, BreakDoomScrollingFeature.sensitivity)

        open(NavigationRoutes.ManageFeature(DoNotDisturbFeature.id))
        // Once Do Not Disturb is on, its screen offers the Schedule option.
        toggleFeature()
        assertTrue(DoNotDisturbFeature.isActivated)
        rule.onNodeWithText("Schedule").assertExists()

        open(NavigationRoutes.ManageFeature(PauseButtonFeature.id))
        toggleFeature()
        assertTrue(PauseButtonFeature.isActivated)
    }

    @Test
    fun brakeIsPulledExtendedAndEndedEarlyFromItsScreen() {
        // The accessibility service is created before the screen is used and destroyed at the end
        // of the test.
        val service = Robolectric.buildService(DetoxDroidAccessibilityService::class.java).create()
        start()
        open(NavigationRoutes.ManageFeature(EmergencyBrakeFeature.id))
        // The brake is only offered after the feature is turned on, which is what the next toggle
        // does.
        rule.onNodeWithText("Turn on the feature to use the brake.").assertExists()
        toggleFeature()
        click("Pull brake")
        assertTrue(EmergencyBrakeFeature.isBraking)

        // Remaining time is read before the extension, so the extension is measured against it.
        val left = EmergencyBrakeFeature.remainingMs()
        click("1h")
        click("Extend by 1h")
        // One hour minus a minute of slack: for example, 10 minutes left must become more than 69
        // minutes.
        assertTrue(EmergencyBrakeFeature.remainingMs() > left + TimeUnit.MINUTES.toMillis(59))
        // A running brake is not switched off.
        toggleFeature()
        assertTrue(EmergencyBrakeFeature.isActivated)
        assertEquals("Cannot stop while the brake is on.", ShadowToast.getTextOfLatestToast())

        // Ending early is offered once the pull can no longer be undone.
        rule.onNodeWithText("Undo").assertExists()
        // Advances the main looper's clock by 31 seconds, after which "End early" is offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        click("End early")
        tap("End brake")
        assertTrue(EmergencyBrakeFeature.isEndRequested)
        // Once the end is requested, what remains is at most endWaitMs.
        assertTrue(EmergencyBrakeFeature.remainingMs() <= EmergencyBrakeFeature.endWaitMs)
        // While the end is pending, the screen offers to keep the brake on.
        rule.onNodeWithText("Keep brake on").assertExists()
        service.destroy()
    }

    @Test
    fun passwordLocksAFeaturesSettingsUntilTheRightPassphrase() {
        start()
        open(NavigationRoutes.ManageFeature(CommitmentPasswordFeature.id))
        toggleFeature()
        tap("Continue")
        // The generated password is shown as four groups of four word characters joined by
        // hyphens; its text is kept for unlocking later.
        val shown = SemanticsMatcher("the password") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("\\w{4}(-\\w{4}){3}").matches(it.text) } == true
        }
        val password = rule.onNode(shown).fetchSemanticsNode().config[SemanticsProperties.Text].single().text
        tap("OK")
        // Both the activation flag and the stored password are checked.
        assertTrue(CommitmentPasswordFeature.isActivated && CommitmentPasswordFeature.isPasswordSet(app))
        // On the password screen, choosing a feature adds its id to the locked set.
        click("Pause button")
        assertTrue(PauseButtonFeature.id in CommitmentPasswordFeature.lockedFeatureIds)

        open(NavigationRoutes.ManageFeature(PauseButtonFeature.id))
        rule.onNodeWithText("These settings are locked.").assertExists()
        // While locked, the feature's own settings are shown disabled.
        rule.onNodeWithText("Pause duration").assertIsNotEnabled()
        click("Unlock")
        rule.onNode(hasSetTextAction()).performTextInput("wrong")
        tap("Verify")
        // Verification finishes asynchronously, so the test waits up to ten seconds for the error.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Wrong password").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(CommitmentPasswordFeature.isFeatureLocked(PauseButtonFeature.id))

        // The field is cleared first, so it holds only the right password rather than "wrong"
        // followed by it.
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(password)
        tap("Verify")
        // Waits for the lock to lift in the feature itself before checking the screen.
        rule.waitUntil(10_000) { !CommitmentPasswordFeature.isFeatureLocked(PauseButtonFeature.id) }
        // The screen shows the unlock once it has recomposed from the new state.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("These settings are unlocked for now.").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Pause duration").assertIsEnabled()
    }

    @Test
    fun permissionsRequiredScreenShowsItsCommand() {
        start()
        open(NavigationRoutes.ManageFeature(CommitmentPasswordFeature.id))
        // Device admin cannot be granted in this test, so the button leads to the screen with the
        // adb command.
        click("Grant device admin for stronger protection")
        rule.onNodeWithText("Permission needed").assertExists()
        rule.onNodeWithText(
            "adb shell dpm set-device-owner com.dorvorix.digitaldetox/.system_integration.DetoxDroidDeviceAdminReceiver"
        ).assertExists()
    }

    @Test
    fun turningOffDeviceAdminUnderThePasswordShowsTheTamperWarning() {
        // A set, active password is what makes disabling device admin raise the warning.
        CommitmentPasswordFeature.setPassword("correct horse")
        CommitmentPasswordFeature.updateActivationState(newIsActivated = true, newIsPasswordSet = true)
        // Drains earlier intents, so single() below sees only the warning.
        startedActivities()
        // Calls the receiver as the system would when the user asks to disable device admin.
        DetoxDroidDeviceAdminReceiver().onDisableRequested(app, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED))
        val warning = startedActivities().single()
        assertEquals(MainActivity.ACTION_TAMPER_WARNING, warning.action)

        // Starts the app with the warning intent itself, as the receiver asked.
        start(warning)
        rule.onNodeWithText("Device admin is protected by your commitment password.").assertExists()
        tap("Back to home")
        rule.onNodeWithText("This is locked").assertDoesNotExist()
        // Leaving the warning starts the launcher through a home-category intent.
        assertTrue(startedActivities().any { it.hasCategory(Intent.CATEGORY_HOME) })
    }
}
