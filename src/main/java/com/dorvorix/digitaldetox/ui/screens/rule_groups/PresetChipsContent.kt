/*
 * Renders the budget's preset chips: one per preset minute value of the selected period, then a
 * "no limit" chip. A chip shows as selected when its value equals minutesState, and 0 minutes
 * stands for no limit.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.ui.widgets.OptionChip

internal class PresetChipsContent(
    private val locked: Boolean,
    private val viewModel: GroupBudgetViewModel,
    private val periodState: State<BudgetPeriod>,
    private val context: Context,
    private val minutesState: State<Int>
) {
    @Composable
    operator fun invoke() {
        // One chip per preset of the selected period, durations given in minutes
        for (minutes in GroupBudgetViewModel.presets(periodState.value)) {
            // Minutes are converted to milliseconds for formatting, so 15 becomes 900_000.
            val label = GroupTexts.duration(context, minutes * 60_000L)
            // Keying on minutes rebuilds a chip's action whenever switching period changes the
            // preset at that position.
            val presetAction = remember(viewModel, minutes) { PresetAction(viewModel, minutes) }
            OptionChip(label, minutesState.value == minutes, !locked, presetAction)
        }
        val noLimit = stringResource(R.string.ruleGroups_budget_noLimit)
        val noLimitAction = remember(viewModel) { NoLimitAction(viewModel) }
        // This chip is selected at 0 minutes, the same value the stepper treats as its floor.
        OptionChip(noLimit, minutesState.value == 0, !locked, noLimitAction)
    }
}
