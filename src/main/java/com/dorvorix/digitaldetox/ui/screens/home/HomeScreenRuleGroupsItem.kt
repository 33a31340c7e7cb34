/*
 * Places RuleGroupsSection inside a lazy list item; the LazyItemScope receiver only restricts
 * where it can be called.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.rule_groups.RuleGroupsSection

@Composable
fun LazyItemScope.HomeScreenRuleGroupsItem() {
    RuleGroupsSection()
}
