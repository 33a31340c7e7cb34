/*
 * Compose tests that start MainActivity and drive the rule group screens. The first-run setup is
 * marked done in init, because the rule launches the activity before @Before runs. The helpers
 * read the navigation view model and the activity afresh from the rule on every call, so routes()
 * always reflects the live back stack. Texts are resolved from string resources, so the tests
 * match what the screens show. Groups are deleted and the premium sheet is hidden before each
 * test, and groups are created either through the wizard or directly with RuleGroups.create.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.activity.compose.setContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.lifecycle.ViewModelProvider
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule
import com.dorvorix.digitaldetox.installLauncherApp
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingState
import com.dorvorix.digitaldetox.websites.WebsiteCollection
import com.dorvorix.digitaldetox.websites.Websites
import java.time.LocalDateTime
import java.time.LocalTime
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rule group screens from the app's start: the wizard, the list, a group's steps, budget, schedule, exceptions. */
@RunWith(RobolectricTestRunner::class)
class RuleGroupsTest {
    // Past the first-run setup before the rule starts the activity, whatever ran before.
    init { OnboardingState.isDone = true }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the rule's current activity.
     */
    private val context get() = rule.activity
    /**
     * Looked up on each use; the provider returns the instance scoped to the activity.
     */
    private val nav get() = ViewModelProvider(rule.activity)[NavViewModel::class.java]

    private fun routes() = nav.navController.backstack.entries.map { it.destination }

    /**
     * Navigates on the main thread once the UI is idle.
     */
    private fun open(route: NavigationRoutes) = rule.runOnIdle { nav.openRoute(route) }

    /**
     * Formats the string resource with args, as the screens do.
     */
    private fun text(res: Int, vararg args: Any): String = context.getString(res, *args)

    private fun click(res: Int) = rule.onNodeWithText(text(res)).performClick()

    @Before
    fun clean() {
        RuleGroups.all.forEach { RuleGroups.delete(it.id) }
        PremiumSheetController.hide()
    }

    @Test
    fun wizardCreatesAGroupThatOpensAndIsListed() {
        // Opening the wizard and choosing a template is done twice: the first attempt is
        // abandoned, the second creates the group.
        fun chooseShopping() {
            open(NavigationRoutes.NewRuleGroup)
            click(R.string.ruleGroups_template_shopping)
            // The name field holds the template's title once the apps are loaded.
            rule.waitUntil(10_000) {
                rule.onAllNodes(hasSetTextAction() and hasText(text(R.string.ruleGroups_template_shopping))).fetchSemanticsNodes().isNotEmpty()
            }
        }
        chooseShopping()
        // The top bar's close icon, beside the title, leaves the wizard without creating a group.
        rule.onNode(hasClickAction() and hasAnySibling(hasAnyChild(hasText(text(R.string.ruleGroups_setup_what))))).performClick()
        // Leaving the wizard creates nothing and returns to Home alone.
        assertTrue(RuleGroups.all.isEmpty())
        assertEquals(listOf(NavigationRoutes.Home), routes())

        chooseShopping()
        // Moves past the template step to the schedule step, where the weekdays preset is picked.
        click(R.string.onboarding_action_next)
        rule.onNodeWithText(text(R.string.ruleGroups_schedulePreset_weekdays)).performScrollTo().performClick()
        click(R.string.ruleGroups_setup_create)

        // Exactly one group exists after the wizard.
        val group = RuleGroups.all.single()
        assertEquals(text(R.string.ruleGroups_template_shopping), group.name)
        // The weekdays preset covers the whole of Monday, and no Saturday.
        assertTrue(group.isActiveAt(LocalDateTime.of(2026, 12, 14, 8, 0)))
        assertFalse(group.isActiveAt(LocalDateTime.of(2026, 12, 19, 12, 0)))
        // The shopping template brings a 30-minute budget, the default wait, locking and the
        // shopping website collection among its exceptions.
        assertEquals(TimeUnit.MINUTES.toMillis(30), group.budgetMs)
        assertEquals(DefaultWaitMs, group.waitBeforeOpeningMs)
        assertTrue(group.locks && Websites.collectionEntry(WebsiteCollection.SHOPPING) in group.appExceptions)
        // The created group opens in place of the wizard.
        assertEquals(listOf(NavigationRoutes.Home, NavigationRoutes.RuleGroup(group.id)), routes())

        // The list: the group's card opens it, "new group" opens the wizard.
        rule.runOnIdle { nav.navigateBack() }
        // Replaces the screen with the groups section alone; its clicks still navigate through the
        // activity's view model, which routes() reads.
        rule.activity.setContent { RuleGroupsSection() }
        rule.onNodeWithText(group.name).performClick()
        assertEquals(NavigationRoutes.RuleGroup(group.id), routes().last())
        click(R.string.ruleGroups_new)
        // "New group" leads back to the wizard.
        assertEquals(NavigationRoutes.NewRuleGroup, routes().last())
    }

    @Test
    fun aStepSwitchedOnGetsItsTime() {
        val group = RuleGroups.create { name = "Feeds"; appExceptions = setOf("com.example.feed") }
        open(NavigationRoutes.RuleGroup(group.id))
        val wait = text(R.string.ruleGroups_step_wait)
        // Scrolls the group screen's list as far as the lock step before the wait step's switch is
        // looked up.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text(R.string.ruleGroups_step_lock)))
        // The switch is the toggleable node whose parent carries the wait step's title.
        rule.onNode(isToggleable() and hasParent(hasText(wait))).performClick()
        // Switching the step on gives it the default wait.
        assertEquals(DefaultWaitMs, group.waitBeforeOpeningMs)

        click(R.string.ruleGroups_step_tune)
        // Up the wheel, to a longer wait.
        rule.onNodeWithText(GroupTexts.seconds(context, DefaultWaitMs)).performTouchInput {
            swipe(center, center - Offset(0f, 100f), 300)
        }
        click(R.string.action_save)
        // The new wait is read from the group and must be longer than the default.
        val waitMs = group.waitBeforeOpeningMs
        assertTrue(waitMs > DefaultWaitMs)
        // The step's label shows the new wait, formatted as the screen formats seconds.
        rule.onNodeWithText(text(R.string.ruleGroups_step_wait_on, GroupTexts.seconds(context, waitMs))).assertExists()
    }

    @Test
    fun aBudgetIsKeptOnlyWhenUsed() {
        val group = RuleGroups.create { name = "Feeds"; appExceptions = setOf("com.example.feed") }
        // The 30-minute label, formatted as the budget screen shows it.
        val halfHour = GroupTexts.duration(context, TimeUnit.MINUTES.toMillis(30))
        open(NavigationRoutes.GroupBudget(group.id))
        rule.onNodeWithText(halfHour).performClick()
        // Leaving by the back arrow without "Use" keeps the group without a budget.
        rule.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        assertEquals(RuleGroup.NO_BUDGET, group.budgetMs)

        open(NavigationRoutes.GroupBudget(group.id))
        rule.onNodeWithText(halfHour).performClick()
        // "Use" saves the budget and closes the screen, leaving Home alone.
        click(R.string.ruleGroups_budget_use)
        assertEquals(listOf(NavigationRoutes.Home), routes())
        assertEquals(TimeUnit.MINUTES.toMillis(30), group.budgetMs)

        open(NavigationRoutes.GroupBudget(group.id))
        // Reopening the budget screen shows the saved 30 minutes as selected.
        rule.onNode(hasText(halfHour) and isSelected()).assertExists()
    }

    @Test
    fun aNewTimeWindowChangesTheStatus() {
        val group = RuleGroups.create { name = "Evenings" }
        open(NavigationRoutes.FeatureSchedule(group.id))
        // A group without rules is active all the time.
        rule.onNodeWithText(text(R.string.feature_settings_schedule_hint_activeAllTheTime)).assertExists()

        // The add label is looked up in the unmerged tree and clicked there.
        rule.onNodeWithText(text(R.string.feature_settings_schedule_add), useUnmergedTree = true).performClick()
        click(R.string.action_save)
        // A new window starts at 09:00–17:00 with an empty list of days.
        assertEquals(setOf(FeatureScheduleRule(emptyList(), LocalTime.of(9, 0), LocalTime.of(17, 0))), group.scheduleRules)
        rule.onNodeWithText(text(R.string.feature_settings_schedule_hint_activeAllTheTime)).assertDoesNotExist()
        // The status names a time that depends on the clock, so each wording is matched by the
        // text before its argument.
        rule.onNode(
            hasText(text(R.string.feature_settings_schedule_status_activeUntil, ""), substring = true) or
                hasText(text(R.string.feature_settings_schedule_status_inactiveUntil, ""), substring = true),
        ).assertExists()
    }

    @Test
    fun anAppAddedToTheExceptionsShowsInTheSentence() {
        val pkg = "com.example.feed"
        // Installs an app labelled "Feed App", which the exceptions list is then expected to show.
        installLauncherApp(pkg, "Feed App")
        val group = RuleGroups.create { name = "Feeds" }

        open(NavigationRoutes.RuleGroup(group.id))
        // The scope of the sentence opens the exceptions.
        rule.onNodeWithContentDescription(text(R.string.ruleGroups_scope_nothingYet)).performClick()
        assertEquals(NavigationRoutes.AppExceptions(group.id), routes().last())
        // The app list loads asynchronously, so the test waits up to ten seconds for the label.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Feed App")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Feed App").performClick()
        // Tapping the app adds its package to the group's exceptions.
        assertEquals(setOf(pkg), group.appExceptions)

        rule.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        // Back on the group screen, the sentence now names the app.
        rule.onNode(hasText("Feed App", substring = true)).assertExists()
    }

    @Test
    fun aDeletedGroupLeavesItsScreen() {
        val group = RuleGroups.create { name = "Feeds" }
        open(NavigationRoutes.RuleGroup(group.id))
        // Deletion goes through the menu, then the confirmation dialog.
        rule.onNodeWithContentDescription(text(R.string.ruleGroups_menu)).performClick()
        click(R.string.ruleGroups_delete)
        click(R.string.action_delete)
        rule.waitForIdle()
        assertNull(RuleGroups[group.id])
        // The group's screen is popped, leaving Home alone.
        assertEquals(listOf(NavigationRoutes.Home), routes())
    }
}
