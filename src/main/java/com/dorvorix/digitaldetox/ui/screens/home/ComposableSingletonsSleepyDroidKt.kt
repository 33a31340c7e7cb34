package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$SleepyDroidKt` {
    /**
     * Held in an object val so every caller reuses one lambda instance showing the asleep speech
     * bubble.
     */
    internal val `lambda$-1132021562`:
        @Composable
        AnimatedVisibilityScope.() -> Unit =
        {
            SpeechBubble(stringResource(R.string.home_droid_asleep))
        }

    /**
     * Same content as the lambda above, kept as a separate instance.
     */
    internal val `lambda$1860128879`:
        @Composable
        AnimatedVisibilityScope.() -> Unit =
        {
            SpeechBubble(stringResource(R.string.home_droid_asleep))
        }
}
