/*
 * Supplies the top bar's trailing actions for a rule group: an enable switch, an overflow button
 * and its dropdown menu. The switch sends changes to viewModel.setEnabled and is disabled while
 * locked is true. The three MutableState flags belong to the caller, and this class only reads and
 * writes them, so the caller decides where the menu, rename and delete state lives.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.rules.RuleGroup

internal class RuleGroupTopBarActions(
    private val context: Context,
    private val group: RuleGroup,
    private val locked: Boolean,
    private val viewModel: RuleGroupViewModel,
    private val menuOpen: MutableState<Boolean>,
    private val renaming: MutableState<Boolean>,
    private val deleting: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        val name = GroupTexts.name(context, group)
        Switch(
            checked = group.isEnabled,
            onCheckedChange = { viewModel.setEnabled(it) },
            modifier = Modifier.semantics {
                // The switch has no visible label, so the group's name serves as its accessibility
                // description.
                contentDescription = name
            },
            enabled = !locked,
        )
        IconButton(onClick = { menuOpen.value = true }) {
            Icon(Icons.Filled.MoreVert, stringResource(R.string.ruleGroups_menu))
        }
        // The menu's visibility follows menuOpen, and dismissing it sets the flag to false.
        // RuleGroupMenuItems receives the same flags and the lock state to act on.
        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
            RuleGroupMenuItems(locked, menuOpen, renaming, deleting)
        }
    }
}
