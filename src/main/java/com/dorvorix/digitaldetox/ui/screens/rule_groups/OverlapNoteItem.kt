/*
 * Shows OverlapNote for a group inside a lazy list item, and key(revision) makes each new revision
 * restart its composition and remembered state.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key

import com.dorvorix.digitaldetox.rules.RuleGroup

@Composable
internal fun LazyItemScope.OverlapNoteItem(
    revision: Long,
    group: RuleGroup,
) {
    key(revision) {
        OverlapNote(group)
    }
}
