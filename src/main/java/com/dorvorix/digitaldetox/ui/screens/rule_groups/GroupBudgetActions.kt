package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.BudgetPeriod

/** A preset chip: sets the budget to its [minutes]. */
internal class PresetAction(private val viewModel: GroupBudgetViewModel, private val minutes: Int) : () -> Unit {
    override fun invoke() = viewModel.setMinutes(minutes)
}

/** The "no limit" chip: 0 minutes. */
internal class NoLimitAction(private val viewModel: GroupBudgetViewModel) : () -> Unit {
    override fun invoke() = viewModel.setMinutes(0)
}

/** A period segment. */
internal class PeriodAction(private val viewModel: GroupBudgetViewModel, private val period: BudgetPeriod) : () -> Unit {
    override fun invoke() = viewModel.setPeriod(period)
}

/** The minus button: one step less. */
internal class DecreaseAction(private val viewModel: GroupBudgetViewModel) : () -> Unit {
    override fun invoke() = viewModel.step(-1)
}

/** The plus button: one step more. */
internal class IncreaseAction(private val viewModel: GroupBudgetViewModel) : () -> Unit {
    override fun invoke() = viewModel.step(1)
}

internal val DecreaseIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Remove, stringResource(R.string.ruleGroups_budget_less))
}

internal val IncreaseIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Add, stringResource(R.string.ruleGroups_budget_more))
}
