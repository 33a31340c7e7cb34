/*
 * Reports a click on the scope part of the sentence to the part callback.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

internal class SentenceScopeAction(
    private val onPart: (SentencePart) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onPart(SentencePart.SCOPE)
    }

}
