package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

/**
 * The navigation icon of the new-group flow; its click handler is remembered per view model pair.
 */
internal class NewRuleGroupScreenNavIcon(
    private val viewModel: NewRuleGroupViewModel,
    private val navViewModel: NavViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed on both view models, so the click lambda keeps its identity across recompositions
        // and is rebuilt only when either model changes.
        val close = remember<() -> Unit>(viewModel, navViewModel) {
            { navViewModel.navigateBack() }
        }
        // Closing leaves the wizard without creating a group; only CreateClick creates one.
        IconButton(onClick = close) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
    }
}
