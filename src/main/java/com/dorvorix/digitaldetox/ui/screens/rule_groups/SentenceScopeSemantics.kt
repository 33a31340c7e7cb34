/*
 * Works as a semantics block for the sentence's scope part: accessibility services announce that
 * part as a button and read the given string as its description.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

internal class SentenceScopeSemantics(
    private val scopeDescription: String,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
        semantics.contentDescription = scopeDescription
    }

}
