/*
 * Renders one card per schedule rule in a lazy list, wiring each card's edit, delete and enable
 * actions to the view model, then shows the edit sheet when a rule is being edited. Accents are
 * picked by position in the ordered list, so a card and its edit sheet share a color. Delete and
 * enable actions check the screen-wide settings lock first, then the per-rule availability, and a
 * blocked action shows a lock message instead of changing the rule.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.dorvorix.digitaldetox.feature_types.FeatureScheduleRule

/**
 * Content of the schedule screen inside the scaffold's [padding]: the list of rules
 * and, while a rule is being edited, its edit sheet.
 */
@Composable
fun FeatureScheduleContent(
    padding:          PaddingValues,
    featureId:        String,
    orderedRules:     List<Pair<Int, FeatureScheduleRule>>,
    accentOf:         (Int) -> Pair<Color, Color>,
    scheduleViewModel: ScheduleViewModel,
    settingsLocked:   Boolean,
    editedRule:       Pair<Int, FeatureScheduleRule>?,
) {
    LazyColumn(
        contentPadding = PaddingValues(bottom = 24.dp),
        modifier       = Modifier.padding(padding),
    ) {
        // Accents follow display position rather than rule index, so reordering the rules changes
        // which color a rule gets.
        val orderedAccents = orderedRules.mapIndexed { i, _ -> accentOf(i) }
        // Keys are the rule indices, which Compose requires to be unique, so item state stays with
        // its rule when the order changes.
        items(
            count = orderedRules.size,
            key   = { idx -> orderedRules[idx].first },
        ) { idx ->
            val (ruleIndex, rule) = orderedRules[idx]
            val context           = LocalContext.current
            val (accent, accentDim) = orderedAccents[idx]

            // Settings stay enabled only when neither the settings lock nor the per-rule check
            // blocks them.
            RuleCard(
                rule        = rule,
                context     = context,
                accent      = accent,
                accentDim   = accentDim,
                settingsEnabled = !settingsLocked && scheduleViewModel.isRuleSettingsAvailable(ruleIndex),
                onEdit      = { scheduleViewModel.setEditedRule(Pair(ruleIndex, rule)) },
                onDelete    = {
                    if (settingsLocked || !scheduleViewModel.isRuleDeleteAvailable(rule)) {
                        // The settings lock takes precedence over the brake's message.
                        if (settingsLocked) scheduleViewModel.onLockedAction()
                        else scheduleViewModel.onLockedByBrake(rule)
                    } else {
                        // Deletes by the rule's stored index (the pair's first value), not by its
                        // position in the displayed list.
                        scheduleViewModel.deleteRule(ruleIndex)
                    }
                },
                enabledLocked = settingsLocked || !scheduleViewModel.isRuleSettingsAvailable(ruleIndex),
                onEnabledChanged = { enabled ->
                    if (settingsLocked || !scheduleViewModel.isRuleSettingsAvailable(ruleIndex)) {
                        // Same precedence as delete: the settings lock message wins over the brake
                        // message.
                        if (settingsLocked) scheduleViewModel.onLockedAction()
                        else scheduleViewModel.onLockedByBrake(rule)
                    } else {
                        // Replaces the rule at its index with a copy that differs only in the
                        // enabled flag.
                        scheduleViewModel.updateRule(ruleIndex, rule.copy(enabled = enabled))
                    }
                },
            )
        }
    }

    // Edit sheet for the rule currently being edited; a new rule gets the accent after the last one
    editedRule?.let { edited ->
        val idxInList  = orderedRules.indexOfFirst { it.first == edited.first }
        // A rule not found in the list gets idxInList -1, so with 3 rules shown it takes
        // accentOf(3), the accent after the last card.
        val accent     = accentOf(if (idxInList < 0) orderedRules.size else idxInList)
        ScheduleRuleSheet(
            rule            = edited,
            accent          = accent,
            scheduleViewModel = scheduleViewModel,
        )
    }
}
