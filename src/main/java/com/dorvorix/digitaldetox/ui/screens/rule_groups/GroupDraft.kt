package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.rules.BudgetPeriod

/**
 * Everything the rule-group mask is editing, held as plain state.
 */
data class GroupDraft(
    val template: GroupTemplate,
    val name: String,
    val listType: AppExceptionListType,
    val apps: Set<String>,
    val websites: Set<String>,
    val budgetMs: Long,
    val period: BudgetPeriod,
    val waitMs: Long,
    val grayAfterMs: Long,
    val scrollBreakAfterMs: Long,
    val locks: Boolean,
    val schedule: SchedulePreset,
)
