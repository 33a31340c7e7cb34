/*
 * Draws the name field and a hint label as one lazy-list item. The field shows `current.name` as
 * given when this item was built, and each edit goes through SetNameRef to
 * NewRuleGroupViewModel.setName. The text shown changes only when the caller builds a new item
 * with the updated draft.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/**
 * The header item of the `WHAT` step: the name field, then a label whose wording depends on
 * whether the group leaves the chosen targets alone.
 */
internal class WhatStepItem(
    private val current: GroupDraft,
    private val viewModel: NewRuleGroupViewModel,
    private val leavesAlone: Boolean,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // `remember` keyed on the view model keeps one SetNameRef across recompositions, so the
        // field's callback stays the same object until the view model changes.
        OutlinedTextField(
            value = current.name,
            onValueChange = remember(viewModel) { SetNameRef(viewModel) },
            label = { Text(stringResource(R.string.ruleGroups_name)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
        )

        // The wording is fixed by the `leavesAlone` flag passed in, not read from the draft.
        Text(
            stringResource(
                if (leavesAlone) {
                    // Used when `leavesAlone` is true.
                    R.string.ruleGroups_setup_what_except
                } else {
                    // Used when `leavesAlone` is false.
                    R.string.ruleGroups_setup_what_these
                },
            ),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        )
    }
}
