package com.dorvorix.digitaldetox.rules

import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.features.BreakDoomScrollingFeature
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.features.GrayscaleAppsFeature

/**
 * A step of a group's sequence: waiting, then gray, then breaking the scroll, then locking. Every
 * step is backed by a [Feature].
 */
enum class Step(val feature: Feature) {
    /**
     * Declared in sequence order. WAIT and LOCK share one feature, so a feature alone does not
     * identify its step.
     */
    WAIT(DisableAppsFeature),
    GRAY(GrayscaleAppsFeature),
    SCROLL_BREAK(BreakDoomScrollingFeature),
    LOCK(DisableAppsFeature)
}
