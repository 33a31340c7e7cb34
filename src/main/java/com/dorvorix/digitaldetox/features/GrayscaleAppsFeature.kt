package com.dorvorix.digitaldetox.features

import com.dorvorix.digitaldetox.feature_types.Feature

/**
 * Computed once, when this file's top-level values are initialized.
 */
val GrayscaleAppsFeatureId: String = Feature.createId(GrayscaleAppsFeature::class.java)

/** Secure settings keys of the native daltonizer. */
const val DISPLAY_DALTONIZER = "accessibility_display_daltonizer"
/**
 * Key strings must match the platform's setting names exactly; a mismatch reads or writes an
 * unrelated setting.
 */
const val DISPLAY_DALTONIZER_ENABLED = "accessibility_display_daltonizer_enabled"

/** Secure settings key that activates Extra Dim. */
const val EXTRA_DIM = "reduce_bright_colors_activated"

/** Upper bound of the screen filter's blur radius, in dp. */
const val MaxScreenFilterBlurDp = 3.5f

/** Lowest allowed screen filter intensity. */
const val MinScreenFilterIntensity = 10

/** Faint blur radius of the softened veil, in dp. */
const val SoftenedBlurDp = 1.0f
