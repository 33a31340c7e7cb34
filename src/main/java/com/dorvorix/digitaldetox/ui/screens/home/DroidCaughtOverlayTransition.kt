/*
 * Supplies the AnimatedContent transform for changes of the nullable DroidCaught value: the new
 * content fades in while the old content fades out.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

/**
 * Plain cross-fade between the overlay states, without a size transform.
 */
internal object DroidCaughtOverlayTransition : (AnimatedContentTransitionScope<DroidCaught?>) -> ContentTransform {
	override fun invoke(transition: AnimatedContentTransitionScope<DroidCaught?>): ContentTransform =
		with(transition) { fadeIn() togetherWith fadeOut() using null }
}
