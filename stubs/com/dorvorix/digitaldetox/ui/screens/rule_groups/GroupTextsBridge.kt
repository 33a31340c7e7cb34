package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import com.dorvorix.digitaldetox.rules.RuleGroup

// Temporary, until issue 8: what TodaySummary calls of the group texts.
object GroupTexts {
    fun name(context: Context, group: RuleGroup): String = group.name
}
