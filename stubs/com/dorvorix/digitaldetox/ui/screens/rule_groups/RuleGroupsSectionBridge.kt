package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

// Temporary, until issue 8: the section the home screen shows, from RuleGroupCard.kt, which stays
// out of the build until then. Draws nothing.
@Composable
fun RuleGroupsSection(navViewModel: NavViewModel = NavViewModel.navViewModel()) {
}
