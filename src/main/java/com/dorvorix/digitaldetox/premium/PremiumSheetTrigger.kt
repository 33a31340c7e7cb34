package com.dorvorix.digitaldetox.premium

/**
 * What originated a presentation of the premium sheet.
 */
sealed interface PremiumSheetTrigger {
    /** User tapped a feature setting that is locked. [featureLabelRes] is shown as context. */
    data class LockedFeature(val featureLabelRes: Int) : PremiumSheetTrigger

    /** Entered from the power-use nudge. */
    data object PowerUseNudge : PremiumSheetTrigger

    /** Opened from a surface that is not tied to a specific feature. */
    data object Generic : PremiumSheetTrigger
}
