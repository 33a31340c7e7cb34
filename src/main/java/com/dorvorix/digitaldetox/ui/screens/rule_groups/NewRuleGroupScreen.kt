/*
 * Runs the full-screen wizard that builds a new rule group in three steps: TEMPLATE, WHAT and HOW.
 * The screen keeps no state of its own. It collects the step and draft flows of
 * NewRuleGroupViewModel and sends every choice back through that view model's setters, using
 * remembered callback objects. The top bar, the Cancel/Next/Create footer, system back and the
 * animated body all switch on the same step value. The body is built in three parts: TemplateStep
 * lists templates by section, WhatStep shows an app list and website chips once both the draft and
 * the app rows have loaded, and HowStep edits the budget, the per-step toggles and the schedule of
 * the draft.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.app_exceptions.AddSiteField
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.theme.brandTone
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow
import com.dorvorix.digitaldetox.ui.widgets.apps.AppSelectionListItem
import com.dorvorix.digitaldetox.util.RankedAppRow
import com.dorvorix.digitaldetox.websites.Websites
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel
import java.util.concurrent.TimeUnit

/**
 * Full-screen group setup: Template → Scope → How → Create.
 *
 * "How" uses structured widgets only — time chips, a segmented period selector
 * and schedule chips.
 */
@Composable
fun NewRuleGroupScreen(
  viewModel: NewRuleGroupViewModel = hiltViewModel(),
  navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
  val step by viewModel.step.collectAsState()
  // The State object itself is kept, not only its value, so StepContent can be handed it and read
  // the current draft whenever it renders.
  val draftDelegate = viewModel.draft.collectAsState()
  val draft by draftDelegate
  // On the template step the handler is disabled, so system back is not intercepted by this screen
  // there.
  BackHandler(enabled = step != NewGroupStep.TEMPLATE) { viewModel.back() }

  // The body animates between steps keyed on step; the step content object is remembered per
  // viewModel and draftDelegate, so recompositions reuse it.
  Scaffold(
    topBar = {
      TopAppBar(
        title = {
          Text(
            stringResource(
              when (step) {
                // This when has no else branch, so it lists every NewGroupStep value; adding a
                // step means adding a title here.
                NewGroupStep.TEMPLATE -> R.string.ruleGroups_new
                NewGroupStep.WHAT -> R.string.ruleGroups_setup_what
                NewGroupStep.HOW -> R.string.ruleGroups_setup_how
              },
            ),
          )
        },
        navigationIcon = {
          if (step == NewGroupStep.TEMPLATE) {
            // The template step goes back from the top bar. Later steps close the wizard there
            // without creating a group; Cancel and system back step back.
            IconButton(onClick = { navViewModel.navigateBack() }) {
              Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
            }
          } else {
            // The icon object is remembered per viewModel/navViewModel pair and the trailing ()
            // invokes it as a composable in the slot.
            remember(viewModel, navViewModel) { NewRuleGroupScreenNavIcon(viewModel, navViewModel) }()
          }
        },
      )
    },
    bottomBar = {
      // The template step has no footer; WHAT and HOW share a Cancel/Next
      // footer, HOW's Next is the Create button.
      if (step != NewGroupStep.TEMPLATE) {
        // Cancel sits on the left and the action button on the right, with navigation bar insets
        // kept clear below them.
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // Cancel calls the same back() as system back.
          TextButton(onClick = remember(viewModel) { BackClick(viewModel) }) { Text(stringResource(android.R.string.cancel)) }
          // Only WHAT and HOW reach this point, so the else branch is always the HOW step.
          if (step == NewGroupStep.WHAT) {
            // The draft is null until the view model has produced one, so Next stays disabled
            // while it loads.
            Button(onClick = remember(viewModel) { NextClick(viewModel) }, enabled = draft != null) {
              Text(stringResource(R.string.onboarding_action_next))
            }
          } else {
            // The created group opens in place of the wizard.
            Button(
              onClick = remember(viewModel, navViewModel) { CreateClick(viewModel, navViewModel) },
              enabled = draft != null,
            ) {
              Text(stringResource(R.string.ruleGroups_setup_create))
            }
          }
        }
      }
    },
  ) { padding ->
    AnimatedContent(
      targetState = step,
      modifier = Modifier
        .fillMaxSize()
        .padding(padding),
      transitionSpec = remember { ContentTransformSpec() },
      label = "NewGroupStep",
    ) { target ->
      // Called as a member: the Compose compiler gives classes of composable function types no
      // bridge for the function interface.
      remember(viewModel, draftDelegate) { StepContent(viewModel, draftDelegate) }.invoke(this, target)
    }
  }
}

/**
 * Shows one heading per TemplateSection in enum order, each followed by a card for every template
 * of that section, with the empty template offered separately as a button at the end; every choice
 * goes to onChoose.
 */
@Composable
internal fun TemplateStep(onChoose: (GroupTemplate) -> Unit) {
  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(horizontal = 16.dp, vertical = 8.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    Text(
      stringResource(R.string.ruleGroups_template_intro),
      style = MaterialTheme.typography.bodyLarge,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
    )

    TemplateSection.entries.forEach { section ->
      val group = GroupTemplate.entries.filter { it.section == section && it != GroupTemplate.EMPTY }
      // A section that has no templates, or only EMPTY, gets no heading at all.
      if (group.isEmpty()) return@forEach
      Text(
        stringResource(section.titleRes),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 4.dp, top = 8.dp),
      )
      group.forEach { template -> TemplateCard(template) { onChoose(template) } }
    }

    // EMPTY is filtered out of the cards above, so this button is its only entry point.
    OutlinedButton(
      onClick = { onChoose(GroupTemplate.EMPTY) },
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = 6.dp)
        .height(52.dp),
      shape = RoundedCornerShape(16.dp),
      border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) { Text(stringResource(R.string.ruleGroups_template_empty)) }
    Spacer(Modifier.height(16.dp))
  }
}

/**
 * Shows one template as a rounded card: an icon tile tinted by the template's brand tone, the
 * title, and a description built from the Context.
 */
@Composable
private fun TemplateCard(template: GroupTemplate, onClick: () -> Unit) {
  val colorScheme = MaterialTheme.colorScheme
  val tone = brandTone(template.colorRes)
  // Clipping before clickable keeps the press ripple inside the rounded 22.dp corners, which match
  // the Surface shape.
  Surface(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(22.dp))
      .clickable(onClick = onClick),
    shape = RoundedCornerShape(22.dp),
    color = colorScheme.surfaceContainer,
  ) {
    Row(
      modifier = Modifier.padding(16.dp),
      verticalAlignment = Alignment.Top,
    ) {
      Box(
        modifier = Modifier
          .size(44.dp)
          .clip(RoundedCornerShape(14.dp))
          .background(tone.container),
        contentAlignment = Alignment.Center,
      ) {
        Icon(
          template.icon,
          contentDescription = null,
          tint = tone.content,
          modifier = Modifier.size(22.dp),
        )
      }
      Column(modifier = Modifier.padding(start = 14.dp)) {
        Text(stringResource(template.titleRes), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // The description comes from GroupTemplates with a Context rather than from
        // stringResource, so it is built at each composition from LocalContext.
        Text(
          GroupTemplates.description(LocalContext.current, template),
          style = MaterialTheme.typography.bodyMedium,
          color = colorScheme.onSurfaceVariant,
          modifier = Modifier.padding(top = 4.dp),
        )
      }
    }
  }
}

// --- Scope ------------------------------------------------------------------

@Composable
internal fun WhatStep(viewModel: NewRuleGroupViewModel) {
  // Shows the scope step: a header item, one checkable row per ranked app, then the website chips
  // and the add-site field, all in one LazyColumn.
  val context = LocalContext.current
  val draft by viewModel.draft.collectAsState()
  val rows by viewModel.rows.collectAsState()
  val hasUsageData by viewModel.hasUsageData.collectAsState()
  val websiteChoices by viewModel.websiteChoices.collectAsState()

  // Wait until both the draft and the ranked app list are available.
  val current = draft
  // A null rows value means the list has not loaded; an empty list still renders, with only the
  // header and website sections.
  if (current == null || rows == null) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
      CircularProgressIndicator()
    }
    return
  }

  // True when the draft's list type is NOT_LIST; it is passed to the header item, which is the
  // only part of this step that receives it.
  val leavesAlone = current.listType == AppExceptionListType.NOT_LIST
  LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
    // WhatStepItem returns an object that is invoked with the LazyItemScope as its receiver.
    item { WhatStepItem(current, viewModel, leavesAlone).invoke(this) }
    // rows is a delegated property, so Kotlin cannot smart-cast it after the null check above; the
    // elvis only satisfies the type. Keys from PackageNameSelector let a row keep its state when
    // the list order changes, and they must be unique across rows.
    items(rows ?: emptyList(), key = PackageNameSelector) { row ->
      AppChoiceRow(row, current, context, viewModel, hasUsageData)
    }
    item { WebsiteChoices(viewModel, websiteChoices, current, context) }
  }
}

/** One app of the scope, checked while the draft holds it; with usage data, its daily average. */
@Composable
private fun AppChoiceRow(
  row: RankedAppRow,
  current: GroupDraft,
  context: Context,
  viewModel: NewRuleGroupViewModel,
  hasUsageData: Boolean,
) {
  // A system app is marked sensitive, and the check state is true exactly when the package name is
  // among current.apps.
  AppSelectionListItem(
    packageName = row.packageName,
    title = row.appName,
    category = row.appCategory,
    isSensitive = row.isSystemApp,
    isChecked = row.packageName in current.apps,
    subtitle = if (hasUsageData && row.avgDailyUsageMs > 0L) {
      // A row with an average of 0 ms, or any row while there is no usage data, gets no subtitle
      // at all.
      stringResource(R.string.onboarding_apps_avgUsage, GroupTexts.duration(context, row.avgDailyUsageMs))
    } else null,
    onCheckedChange = remember(viewModel, row) { ToggleAppClick(viewModel, row) },
  )
}

/** The offered websites as chips, and a field to add one by its address. */
@Composable
private fun WebsiteChoices(
  viewModel: NewRuleGroupViewModel,
  websiteChoices: List<String>,
  current: GroupDraft,
  context: Context,
) {
  // Each offered entry becomes a FilterChip that is selected while it is in current.websites; a
  // tap toggles it through the view model.
  Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
    Text(
      stringResource(R.string.appList_tab_websites),
      style = MaterialTheme.typography.titleSmall,
      color = MaterialTheme.colorScheme.primary,
    )
    ChipFlowRow(modifier = Modifier.padding(vertical = 8.dp)) {
      // Each chip's click handler is remembered per entry, so a recomposition does not create new
      // lambdas for unchanged chips.
      websiteChoices.forEach { entry ->
        FilterChip(
          selected = entry in current.websites,
          onClick = remember(viewModel, entry) { ToggleWebsiteClick(viewModel, entry) },
          label = { Text(Websites.displayName(context, entry)) },
        )
      }
    }
    // A typed address goes straight to viewModel.addWebsite; this step does no checking of its
    // own.
    AddSiteField(viewModel::addWebsite)
  }
}

// --- How --------------------------------------------------------------------

@Composable
internal fun HowStep(draft: GroupDraft, viewModel: NewRuleGroupViewModel) {
  val context = LocalContext.current
  // toMinutes truncates, so 1_800_000 ms gives 30 and 90_000 ms gives 1. A zero or negative budget
  // counts as 0, so no preset chip is selected.
  val budgetMinutes = if (draft.budgetMs > 0) TimeUnit.MILLISECONDS.toMinutes(draft.budgetMs).toInt() else 0

  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(vertical = 8.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
  ) {
    // Time budget — time chips + period segmented selector.
    GroupCard {
      Text(stringResource(R.string.ruleGroups_budget_title), style = MaterialTheme.typography.titleMedium)
      Text(
        stringResource(R.string.ruleGroups_setup_budget_description),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
      )
      // A chip is selected only when the whole-minute budget equals its preset exactly; a budget
      // of 45 minutes selects no chip if 45 is not a preset.
      ChipFlowRow {
        // Presets are in minutes, so 30 minutes becomes 1_800_000 ms.
        GroupBudgetViewModel.Presets.forEach { minutes ->
          FilterChip(
            selected = budgetMinutes == minutes,
            onClick = { viewModel.setBudgetMinutes(minutes) },
            label = { Text(GroupTexts.duration(context, minutes * 60_000L)) },
          )
        }
      }
      // The period only means something with a budget, so the selector is hidden while
      // budgetMinutes is 0.
      if (budgetMinutes > 0) {
        SingleChoiceSegmentedButtonRow(Modifier
          .fillMaxWidth()
          .padding(top = 14.dp)) {
          // itemShape(index, count) rounds only the outer corners of the first and last segments,
          // so the row reads as one control.
          BudgetPeriod.entries.forEachIndexed { index, mode ->
            SegmentedButton(
              selected = draft.period == mode,
              onClick = { viewModel.setPeriod(mode) },
              shape = SegmentedButtonDefaults.itemShape(index, BudgetPeriod.entries.size),
            ) { Text(stringResource(GroupTexts.modeLabelRes(mode))) }
          }
        }
      }
    }

    // Steps — one toggle row per building block; app-only steps stay disabled
    // until the scope selects apps or websites.
    val scopeIsSet = draft.listType == AppExceptionListType.ONLY_LIST || draft.websites.isNotEmpty()
    // Only LOCK and WAIT depend on scopeIsSet. GRAY and SCROLL_BREAK are enabled whatever apps or
    // websites are chosen.
    GroupCard(contentPadding = PaddingValues(vertical = 16.dp)) {
      Text(
        stringResource(R.string.ruleGroups_steps_title),
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 4.dp),
      )
      for (step in Step.entries) {
        // && binds tighter than ||, so this reads scopeIsSet || (step is neither LOCK nor WAIT).
        val enabled = scopeIsSet || step != Step.LOCK && step != Step.WAIT
        // Gray uses -1 for off and 0 for "from the start", which shows the *_always text. Wait uses
        // 0 and Scroll break -1 for off.
        val configured = when (step) {
          // This when has no else branch, so it covers every Step value; a new step needs a rule
          // here and in the summary below.
          Step.WAIT -> draft.waitMs > 0L
          Step.GRAY -> draft.grayAfterMs >= 0L
          Step.SCROLL_BREAK -> draft.scrollBreakAfterMs > 0L
          Step.LOCK -> draft.locks
        }
        // Branches are tried in order, so the disabled text wins over every other summary. For
        // example, GRAY with grayAfterMs = 0 skips the gray_on branch because it needs a value
        // above 0, and falls to gray_always. GRAY at 600_000 ms with no budget also ends at
        // gray_always.
        val summary = when {
          !enabled -> stringResource(R.string.ruleGroups_step_onlySelectedApps)
          step == Step.GRAY && configured && draft.budgetMs > 0L && draft.grayAfterMs > 0L -> stringResource(
            R.string.ruleGroups_step_gray_on,
            GroupTexts.minutes(context, draft.grayAfterMs),
          )
          // A lock that is on but has no budget falls through to lock_always; with a budget,
          // lockOn also learns whether a schedule other than ALWAYS narrows it.
          step == Step.LOCK && configured && draft.budgetMs > 0L -> GroupTexts.lockOn(
            context,
            draft.budgetMs,
            draft.period,
            draft.schedule != SchedulePreset.ALWAYS,
          )
          step == Step.WAIT && configured -> stringResource(R.string.ruleGroups_step_wait_on, GroupTexts.seconds(context, draft.waitMs))
          step == Step.SCROLL_BREAK && configured -> stringResource(R.string.ruleGroups_step_scrollBreak_on, GroupTexts.minutes(context, draft.scrollBreakAfterMs))
          else -> stringResource(
            when (step) {
              Step.WAIT -> R.string.ruleGroups_step_wait_off
              // configured here is grayAfterMs >= 0, so the always text covers 0 and every case
              // that the gray_on branch rejected.
              Step.GRAY -> if (configured) R.string.ruleGroups_step_gray_always else R.string.ruleGroups_step_gray_off
              Step.SCROLL_BREAK -> R.string.ruleGroups_step_scrollBreak_off
              Step.LOCK -> if (configured) R.string.ruleGroups_step_lock_always else R.string.ruleGroups_step_lock_off
            },
          )
        }
        // checked needs enabled too, so a lock or wait set in the draft shows unchecked while the
        // scope is empty; the draft value itself is left as it is. This wizard offers no per-step
        // details, so the details action does nothing.
        StepRow(
          step = step,
          checked = configured && enabled,
          enabled = enabled,
          summary = summary,
          hasConditions = false,
          // The view model holds the defaults a step switched on starts with.
          onToggle = { viewModel.setStep(step, it) },
          onDetails = {},
        )
      }
    }

    // When a timed limit runs — preset chips.
    GroupCard {
      Text(
        stringResource(R.string.ruleGroups_when_title),
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(bottom = 12.dp),
      )
      ChipFlowRow {
        // Exactly one chip matches draft.schedule; a tap replaces the schedule through the view
        // model.
        SchedulePreset.entries.forEach { preset ->
          FilterChip(
            selected = draft.schedule == preset,
            onClick = { viewModel.setSchedule(preset) },
            label = { Text(stringResource(preset.titleRes)) },
          )
        }
      }
      Text(
        stringResource(R.string.ruleGroups_setup_schedule_hint),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 12.dp),
      )
    }
    Spacer(Modifier.height(8.dp))
  }

}
