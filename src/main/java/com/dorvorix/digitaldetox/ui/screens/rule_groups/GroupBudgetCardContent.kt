/*
 * Renders the body of a group's budget card inside a column. It shows a segmented row for the
 * budget period, a stepper row with the current amount between decrease and increase buttons, a
 * flow row of preset chips, and an optional hint. Period and minutes are read from State objects
 * during composition, so the card redraws when they change. Clicks go to action objects built
 * around the view model and remembered across recompositions. When locked is set, the period
 * buttons get a no-op handler, both stepper buttons are disabled, and the lock is passed on to the
 * chips.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.rules.BudgetWindow
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow

internal class GroupBudgetCardContent(
    private val locked: Boolean,
    private val viewModel: GroupBudgetViewModel,
    private val periodState: State<BudgetPeriod>,
    private val amountText: String,
    private val minutesState: State<Int>,
    private val context: Context
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        SingleChoiceSegmentedButtonRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
        ) {
            // Passing the index and the total count to itemShape lets the first and last buttons
            // take the row's outer corner shape.
            BudgetPeriod.entries.forEachIndexed { index, period ->
                SegmentedButton(
                    selected = periodState.value == period,
                    onClick = if (locked) {
                        { }
                    } else {
                        // Keyed on view model and period, a new action is built only when one of
                        // them changes. The locked branch instead creates a fresh empty lambda on
                        // each composition.
                        remember(viewModel, period) { PeriodAction(viewModel, period) }
                    },
                    shape = SegmentedButtonDefaults.itemShape(
                        index = index,
                        count = BudgetPeriod.entries.size
                    )
                ) {
                    Text(text = stringResource(GroupTexts.modeLabelRes(period)))
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Zero is the floor, so at 0 minutes the decrease button cannot be pressed. It is also
            // disabled while locked.
            val canDecrease = !locked && minutesState.value > 0
            // This action is keyed only on the view model, so it survives changes of period and
            // amount.
            val decreaseAction = remember(viewModel) { DecreaseAction(viewModel) }
            FilledTonalIconButton(
                onClick = decreaseAction,
                modifier = Modifier.size(52.dp),
                enabled = canDecrease,
                content = DecreaseIcon
            )
            Text(
                text = amountText,
                style = if (minutesState.value > 0) {
                    MaterialTheme.typography.displayMedium
                } else {
                    MaterialTheme.typography.headlineMedium
                },
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp)
            )
            val increaseAction = remember(viewModel) { IncreaseAction(viewModel) }
            // No upper bound is checked here, and only the lock disables increasing.
            FilledTonalIconButton(
                onClick = increaseAction,
                modifier = Modifier.size(52.dp),
                enabled = !locked,
                content = IncreaseIcon
            )
        }
        // align is defined on ColumnScope, so with(columnScope) brings it into reach even though
        // invoke is not a ColumnScope extension.
        ChipFlowRow(modifier = with(columnScope) { Modifier.align(Alignment.CenterHorizontally) }) {
            PresetChipsContent(locked, viewModel, periodState, context, minutesState)()
        }
        // With no keys, this is computed once when the call enters composition. Later changes to
        // the group's schedule rules are not seen here, and a null group counts as an empty rule
        // set.
        val pastMidnight = remember {
            BudgetWindow.runsPastMidnight(
                viewModel.group?.scheduleRules ?: emptySet()
            )
        }
        // Since && binds tighter than ||, HOUR always shows a hint. Any other period shows one
        // only with a positive amount and a schedule past midnight. For example, 30 minutes with
        // pastMidnight true shows the per-day hint, and 0 minutes shows nothing.
        if (periodState.value == BudgetPeriod.HOUR || minutesState.value > 0 && pastMidnight) {
            val hintRes = if (periodState.value == BudgetPeriod.HOUR) {
                R.string.ruleGroups_budget_perHour_hint
            } else {
                R.string.ruleGroups_budget_perDay_pastMidnight_hint
            }
            Text(
                text = stringResource(hintRes),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 12.dp)
            )
        }
    }
}
