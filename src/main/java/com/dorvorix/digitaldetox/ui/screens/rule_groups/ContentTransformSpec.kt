package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

/**
 * Forward steps slide in from the side, backward steps the opposite direction; combined with
 * `fadeIn`/`fadeOut`, this builds the cross-fade with a horizontal slide.
 */
internal class ContentTransformSpec : AnimatedContentTransitionScope<NewGroupStep>.() -> ContentTransform {
    /**
     * Because of >=, equal ordinals count as forward, so a transition to the same step slides like
     * Next.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<NewGroupStep>) =
        with(scope) {
            // `NewGroupStep` declares the steps in forward order, so ordinal order is enough to know
            // the direction of the jump.
            val forward = targetState.ordinal >= initialState.ordinal
            // Infix togetherWith binds looser than +, so each side is one slide-plus-fade pair,
            // and enter and exit run together.
            slideInHorizontally(initialOffsetX = EnterSlide(forward)) + fadeIn() togetherWith
                slideOutHorizontally(targetOffsetX = ExitSlide(forward)) + fadeOut()
        }
}
