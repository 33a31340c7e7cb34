/*
 * Drives MainActivity with Compose UI tests from a fresh install: the first-run setup, the home
 * cards, the overlay behind the droid image, and the permission step. @Before deletes the groups
 * and clears the DataStore, so each test starts as a new install. The activity is launched with
 * ActivityScenario, and the rule finds its compose content. The back stack is read through
 * NavViewModel from the activity's ViewModelProvider, so tests can check where a flow ends up.
 */
package com.dorvorix.digitaldetox.ui.screens

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.features.DoNotDisturbFeature
import com.dorvorix.digitaldetox.installLauncherApp
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home and the first-run setup, as the app starts them: through MainActivity on a fresh install. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class HomeAndOnboardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun freshInstall() {
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        runBlocking { dataStore.edit { it.clear() } }
    }

    private fun start() = ActivityScenario.launch(MainActivity::class.java)

    private fun ActivityScenario<MainActivity>.routes(): List<NavigationRoutes> {
        var routes = emptyList<NavigationRoutes>()
        // onActivity runs the block with the live activity, and the captured list is returned
        // after it. Destinations are listed in back-stack order, so Home comes first.
        onActivity { routes = ViewModelProvider(it)[NavViewModel::class.java].navController.backstack.entries.map { e -> e.destination } }
        return routes
    }

    /**
     * onNodeWithText fails unless exactly one node shows this text.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun freshInstallStartsWithTheSetupAndSkippingItShowsHomeWithItsCards() {
        val app = start()
        compose.onNodeWithText("Welcome").assertExists()
        // Leaving the setup takes two taps, "Skip setup" and then "Skip", after which
        // OnboardingState counts as done.
        click("Skip setup")
        click("Skip")

        assertTrue(OnboardingState.isDone)
        assertEquals(listOf(NavigationRoutes.Home), app.routes())
        for (text in listOf("Inactive", "Start", "Battery optimization is on", "Screen time today", "Uninstall")) {
            compose.onNodeWithText(text).assertExists()
        }
        // Dismissed, the battery card stays away on the next start.
        click("Dismiss")
        compose.onNodeWithText("Battery optimization is on").assertDoesNotExist()
        // recreate builds the activity anew; the dismissed card must still be absent afterwards.
        app.recreate()
        compose.onNodeWithText("Screen time today").assertExists()
        compose.onNodeWithText("Battery optimization is on").assertDoesNotExist()
        // More lists the features no step runs; a tap opens the feature's screen.
        click("Do not disturb")
        // The tap pushes the feature's route on top of Home.
        assertEquals(listOf(NavigationRoutes.Home, NavigationRoutes.ManageFeature(DoNotDisturbFeature.id)), app.routes())
    }

    @Test
    fun fifteenTapsOnTheDroidCatchTheUserAndFinishFirstClosesTheOverlay() {
        // Set directly, so the app starts at Home with no setup.
        OnboardingState.isDone = true
        start()
        val droid = compose.onNodeWithContentDescription("Sleepy droid")
        // Fourteen taps leave no overlay; the fifteenth brings up "Caught you!" along with the tap
        // count.
        repeat(14) { droid.performClick() }
        compose.onNodeWithText("Caught you!", substring = true).assertDoesNotExist()
        droid.performClick()
        compose.onNodeWithText("Caught you!", substring = true).assertExists()
        compose.onNodeWithText("15 taps in", substring = true).assertExists()

        // Choosing "Let me finish first" closes the overlay.
        click("Let me finish first")
        compose.onNodeWithText("Caught you!", substring = true).assertDoesNotExist()
    }

    @Test
    fun setupWithTheBalancedPresetAndTwoAppsEndsInARuleGroupOfThem() {
        // These three launcher apps give the setup's app picker something to list.
        installLauncherApp("com.example.feed", "Feed")
        installLauncherApp("com.example.clips", "Clips")
        installLauncherApp("com.example.notes", "Notes")
        val app = start()
        click("Get started")
        click("Next")
        // The app list appears only after it loads, so the test waits up to 5 s for the Feed row.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Feed").fetchSemanticsNodes().isNotEmpty() }
        click("Feed")
        click("Clips")
        compose.onNodeWithText("2 apps selected").assertExists()
        click("Next")
        click("Strict")
        // Switching from Strict to Balanced shows a 45 min budget, the value the created group
        // must carry.
        click("Balanced")
        compose.onNodeWithText("45 min").assertExists()
        repeat(3) { click("Next") }
        compose.onNodeWithText("You're all set").assertExists()
        compose.onNodeWithText("Your chosen apps will turn gray.").assertExists()

        // The group already exists on the summary step, before Done is tapped. It holds the two
        // picked apps and a 45-minute budget, with gray and scroll breaks on and no lock or wait.
        val group = RuleGroups.all.single()
        assertEquals(setOf("com.example.feed", "com.example.clips"), group.appExceptions)
        assertEquals(TimeUnit.MINUTES.toMillis(45), group.budgetMs)
        assertTrue(group.grays && group.breaksScrolling)
        assertFalse(group.locks || group.waits)

        click("Done")
        assertEquals(listOf(NavigationRoutes.Home), app.routes())
    }

    @Test
    fun aRefusedPermissionKeepsItsStepOpen() {
        val app = start()
        click("Get started")
        // Three Next taps from the first step reach the permissions step.
        repeat(3) { click("Next") }
        compose.onNodeWithText("Permissions").assertExists()

        // The first grant button is the notifications'.
        compose.onAllNodesWithText("Grant permission")[0].performClick()
        // After a refusal the step stays open and both grant buttons remain, with none marked
        // Granted.
        answerPermissionRequest(app, PackageManager.PERMISSION_DENIED)
        compose.onNodeWithText("Permissions").assertExists()
        compose.onAllNodesWithText("Grant permission").assertCountEquals(2)
        compose.onAllNodesWithText("Granted").assertCountEquals(0)

        compose.onAllNodesWithText("Grant permission")[0].performClick()
        // The permission is granted on the shadow before the result arrives, so the screen's own
        // check sees it. One grant button then remains, and one row reads Granted.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        answerPermissionRequest(app, PackageManager.PERMISSION_GRANTED)
        compose.onAllNodesWithText("Grant permission").assertCountEquals(1)
        compose.onAllNodesWithText("Granted").assertCountEquals(1)
    }

    /** Answers the permission request the activity made last, as the system's dialog would. */
    @Suppress("DEPRECATION")
    private fun answerPermissionRequest(app: ActivityScenario<MainActivity>, result: Int) {
        app.onActivity {
            // Robolectric records the activity's last permission request; answering it with that
            // request code and one result mirrors the system dialog.
            val request = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        // Waits for recomposition, so the asserts see the step after the result.
        compose.waitForIdle()
    }
}
