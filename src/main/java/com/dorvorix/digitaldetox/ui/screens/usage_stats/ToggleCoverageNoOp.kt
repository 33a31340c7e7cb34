/*
 * Singleton no-argument callback whose invocation has no effect and returns Unit.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

internal object ToggleCoverageNoOp : () -> Unit {
    override fun invoke() = Unit
}
