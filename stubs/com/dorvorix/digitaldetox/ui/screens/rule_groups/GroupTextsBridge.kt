package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step

// Temporary, until issue 8: what TodaySummary and the usage statistics call of the group texts.
object GroupTexts {
    fun name(context: Context, group: RuleGroup): String = group.name

    fun strongestStep(group: RuleGroup, isWebsite: Boolean): Step? = null
}
