/*
 * Shows PermissionNotes for the set of missing permission steps as one lazy list item, passing
 * navViewModel through for navigation.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

internal class RuleGroupPermissionItem(
    private val revision: Long,
    private val missingPermissions: Set<Step>,
    private val navViewModel: NavViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A new revision value resets any state remembered inside the notes.
        key(revision) {
            PermissionNotes(missingPermissions, navViewModel)
        }
    }
}
