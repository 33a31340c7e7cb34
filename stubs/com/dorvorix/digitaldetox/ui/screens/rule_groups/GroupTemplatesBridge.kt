package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.rules.BudgetPeriod
import com.dorvorix.digitaldetox.util.RankedAppRow

// Temporary, until the rule groups screens: what NewRuleGroupViewModel calls of GroupTemplates.kt,
// which stays out of the build until then.
object GroupTemplates {
    fun draft(context: Context, template: GroupTemplate, installed: List<RankedAppRow>) = GroupDraft(
        template, "", AppExceptionListType.ONLY_LIST, emptySet(), emptySet(), -1L, BudgetPeriod.DAY, 0L, -1L, -1L, false, SchedulePreset.ALWAYS,
    )

    fun websiteSuggestions(template: GroupTemplate): List<String> = emptyList()
}
