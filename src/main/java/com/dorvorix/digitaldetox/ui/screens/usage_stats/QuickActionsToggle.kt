/*
 * Wraps one app and rule group as a no-argument callback that hands both to the scope's
 * toggleCoverage extension on every call.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import com.dorvorix.digitaldetox.rules.RuleGroup

import kotlinx.coroutines.CoroutineScope

internal class QuickActionsToggle(
    private val scope: CoroutineScope,
    private val app: AppUsageStat,
    private val group: RuleGroup,
    private val onToggled: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // onToggled is passed on rather than called here, so toggleCoverage decides when it runs.
        scope.toggleCoverage(
            app,
            group,
            onToggled,
        )
    }
}
