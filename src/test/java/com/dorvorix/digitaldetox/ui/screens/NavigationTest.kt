/*
 * Checks NavViewModel's routing on the running MainActivity, and that each view model listed can
 * be built inside a nav entry the way screens get them. Rule order matters: the onboarded rule
 * (order 0) sets OnboardingState.isDone before the compose rule (order 1) launches the activity,
 * so it starts at Home. The routing test makes each change through runOnIdle, so it runs on the
 * main thread with composition settled. The second test swaps the activity content for its own
 * NavHost with Int destinations and collects every view model its entries compose.
 */
package com.dorvorix.digitaldetox.ui.screens

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.features.emergencyBrakeFeatureId
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.app_exceptions.AppExceptionsViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.FeatureViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling.BreakDoomScrollingFeatureSettingsViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.disable_apps.DisableAppsFeatureSettingsViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb.DoNotDisturbFeatureSettingsViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeFeatureSettingsViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps.GrayscaleAppsFeatureSettingsViewModel
import com.dorvorix.digitaldetox.ui.screens.feature.pause_button.PauseButtonFeatureSettingsViewModel
import com.dorvorix.digitaldetox.ui.screens.home.HomeViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingViewModel
import com.dorvorix.digitaldetox.ui.screens.premium.PremiumSheetViewModel
import com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupBudgetViewModel
import com.dorvorix.digitaldetox.ui.screens.rule_groups.NewRuleGroupViewModel
import com.dorvorix.digitaldetox.ui.screens.rule_groups.RuleGroupViewModel
import com.dorvorix.digitaldetox.ui.screens.schedule.ScheduleViewModel
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupViewModel
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsViewModel
import dev.olshevski.navigation.reimagined.NavHost
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import dev.olshevski.navigation.reimagined.navController
import dev.olshevski.navigation.reimagined.navigate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The navigation, and every view model of the component as a screen gets it: from Hilt, inside a nav entry. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /** Past the first-run setup, so the app starts at home. */
    @get:Rule(order = 0)
    val onboarded = object : ExternalResource() {
        override fun before() {
            // Runs before the activity launches, which the rule order guarantees.
            OnboardingState.isDone = true
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Fetched from the activity's ViewModelProvider, so it is the instance the activity itself
     * uses. Being a getter, it looks it up again on each read.
     */
    private val navViewModel get() = ViewModelProvider(rule.activity)[NavViewModel::class.java]

    private fun routes() = navViewModel.navController.backstack.entries.map { it.destination }

    @Test
    fun opensReplacesAndGoesBack() {
        // Hides any open sheet, so the trigger checked at the end comes from openPremium.
        PremiumSheetController.hide()
        val nav = navViewModel
        rule.runOnIdle {
            nav.openRoute(NavigationRoutes.GroupBudget("g"))
            nav.openRoute(NavigationRoutes.NewRuleGroup)
            // Before the replace the stack is [Home, GroupBudget(g), NewRuleGroup]. replaceRoute
            // swaps the top entry, leaving [Home, GroupBudget(g), RuleGroup(g)].
            nav.replaceRoute(NavigationRoutes.RuleGroup("g"))
        }
        assertEquals(listOf(NavigationRoutes.Home, NavigationRoutes.GroupBudget("g"), NavigationRoutes.RuleGroup("g")), routes())

        // navigateBack removes RuleGroup(g), and the system back then removes GroupBudget(g),
        // leaving Home alone.
        rule.runOnIdle { nav.navigateBack() }
        // The system's back goes through the nav host.
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals(listOf(NavigationRoutes.Home), routes())
        // The start screen stays.
        rule.runOnIdle { nav.navigateBack() }
        assertEquals(listOf(NavigationRoutes.Home), routes())

        rule.runOnIdle { nav.openOnboarding() }
        assertEquals(NavigationRoutes.Onboarding, routes().last())
        // Leaves the routes as they are and sets PremiumSheetController's trigger to Generic.
        nav.openPremium()
        assertEquals(PremiumSheetTrigger.Generic, PremiumSheetController.trigger.value)
    }

    @Test
    fun hiltMakesEachViewModelInANavEntryWithItsArguments() {
        // A real group, because several of these view models are built for a group id.
        val group = RuleGroups.create { name = "Feeds" }
        val feature = bundleOf("featureId" to emergencyBrakeFeatureId)
        // Each lambda builds one view model inside a nav entry. hiltViewModel's defaultArguments
        // supply the route arguments, and a few types come from their own factory helpers.
        val entries: List<@Composable () -> ViewModel> = listOf(
            { hiltViewModel<AppExceptionsViewModel>(defaultArguments = bundleOf("featureId" to group.id)) },
            { hiltViewModel<FeatureViewModel>(defaultArguments = feature) },
            { hiltViewModel<BreakDoomScrollingFeatureSettingsViewModel>() },
            { hiltViewModel<CommitmentPasswordViewModel>() },
            { hiltViewModel<DisableAppsFeatureSettingsViewModel>() },
            { hiltViewModel<DoNotDisturbFeatureSettingsViewModel>() },
            { hiltViewModel<EmergencyBrakeFeatureSettingsViewModel>() },
            { hiltViewModel<GrayscaleAppsFeatureSettingsViewModel>() },
            { hiltViewModel<PauseButtonFeatureSettingsViewModel>() },
            { hiltViewModel<HomeViewModel>() },
            { NavViewModel.navViewModel() },
            { hiltViewModel<OnboardingViewModel>() },
            { hiltViewModel<PremiumSheetViewModel>() },
            { GroupBudgetViewModel.withGroupId(group.id) },
            { hiltViewModel<NewRuleGroupViewModel>() },
            { RuleGroupViewModel.withGroupId(group.id) },
            { hiltViewModel<ScheduleViewModel>(defaultArguments = bundleOf("featureId" to group.id)) },
            { hiltViewModel<ShizukuSetupViewModel>(defaultArguments = bundleOf("goal" to ShizukuSetupGoal.SUSPEND.name)) },
            { hiltViewModel<UsageStatsViewModel>() },
        )
        val made = mutableListOf<ViewModel>()
        // The back stack starts at destination 0, and each Int destination indexes entries.
        val controller = navController(0)
        // Replaces MainActivity's UI with this test's NavHost.
        rule.activity.setContent {
            NavHost(controller) { index ->
                val viewModel = entries[index]()
                // SideEffect runs after each successful composition; the check stops
                // recompositions from adding the same instance twice.
                SideEffect { if (viewModel !in made) made += viewModel }
            }
        }
        // One navigate per idle pass pushes each of the other 18 destinations, so every entry
        // composes at least once.
        for (index in 1 until entries.size) rule.runOnIdle { controller.navigate(index) }
        rule.waitForIdle()

        // Nineteen distinct classes mean each of the 19 entries produced its own type.
        assertEquals(19, made.map { it.javaClass }.distinct().size)
        assertEquals(group.id, made.filterIsInstance<RuleGroupViewModel>().single().groupId)
        assertEquals(group.id, made.filterIsInstance<GroupBudgetViewModel>().single().groupId)
        // One navigation for the whole activity, whichever entry asks for it.
        assertSame(navViewModel, made.filterIsInstance<NavViewModel>().single())
        // This suite has no @Before cleanup, so the group is deleted here to keep it out of other
        // tests.
        RuleGroups.delete(group.id)
    }
}
