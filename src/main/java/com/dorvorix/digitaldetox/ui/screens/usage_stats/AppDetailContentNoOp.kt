/*
 * Stateless singleton callback; invoking it does nothing and returns Unit.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

internal object AppDetailContentNoOp : () -> Unit {
    override fun invoke() = Unit
}
