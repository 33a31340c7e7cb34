/*
 * Renders a rule group as a padded, scrollable lazy column and leaves building the list items to
 * RuleGroupItems, which receives the screen's state, callbacks and helpers. Because the class is
 * itself a composable lambda, a parent can pass an instance straight in as content. The items
 * lambda is remembered and rebuilt only when one of its listed keys changes. The column shares
 * listState with the caller, so scrolling that state elsewhere, such as toward stepsItemIndex,
 * moves this list.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.Step
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Takes all screen state and callbacks as constructor fields, so the composable body needs no
 * parameters.
 */
internal class RuleGroupListContent(
    private val padding: PaddingValues,
    private val listState: LazyListState,
    private val group: RuleGroup,
    private val picking: MutableState<Step?>,
    private val pick: (Step) -> Unit,
    private val viewModel: RuleGroupViewModel,
    private val showsPermissionNotes: Boolean,
    private val groupId: String,
    private val revision: Long,
    private val stepsItemIndex: Int,
    private val missingPermissions: Set<Step>,
    private val snackbarHostState: SnackbarHostState,
    private val scope: CoroutineScope,
    private val context: Context,
    private val navViewModel: NavViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Items get 12 dp gaps between them, no top padding and 24 dp of bottom padding inside the
        // scroll area.
        LazyColumn(
            modifier = Modifier.padding(padding),
            state = listState,
            contentPadding = PaddingValues(top = 0.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = remember(groupId, showsPermissionNotes, revision, missingPermissions, navViewModel, group, pick, scope, listState, stepsItemIndex, picking, viewModel, context) {
                // Arguments are positional, and their order differs from this class's constructor,
                // so match RuleGroupItems' parameter order when adding or moving one.
                RuleGroupItems(
                    showsPermissionNotes,
                    group,
                    groupId,
                    revision,
                    missingPermissions,
                    navViewModel,
                    pick,
                    scope,
                    listState,
                    stepsItemIndex,
                    viewModel,
                    context,
                    picking,
                    snackbarHostState
                )
            }
        )
    }

}
