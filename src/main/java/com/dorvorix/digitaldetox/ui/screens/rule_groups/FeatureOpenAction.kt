/*
 * Binds one feature to the open callback, giving a no-argument handler that passes that feature
 * on.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.feature_types.Feature

internal class FeatureOpenAction(
    private val onOpen: (Feature) -> Unit,
    private val feature: Feature,
) : () -> Unit {
    override fun invoke() {
        onOpen(feature)
    }

}
