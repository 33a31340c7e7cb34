/*
 * Draws the droid on the home screen and the overlay shown when it catches the user. SleepyDroid
 * stacks antenna, body, closed-eye and drawn-eye layers in one box. It reads mood, taps and caught
 * from a shared SleepyDroidState and passes each tap to SleepyDroidTapHandler, together with the
 * squash and antenna animations and the night and sleep-talk flags it keeps. A LaunchedEffect
 * restarts on every tap or change of caught, and after five quiet seconds it puts the droid back
 * to sleep. DroidBubbles picks the text above the head. DroidCaughtOverlay appears while
 * state.caught is set, and it hands the earlier system bar icon flags to
 * LightSystemBarIconsDisposable.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.dorvorix.digitaldetox.R
import java.time.LocalTime
import kotlinx.coroutines.delay

/** How long the droid stays awake after the last tap. */
private const val FALL_ASLEEP_MS = 5_000L

/** Where the eyes sit on the droid's drawables (fractions of their size), for the open ones. */
private val LEFT_EYE = Offset(0.37f, 0.61f)
/**
 * Both eyes sit at the same height, so only x differs; in OneEyeOpen only this eye is drawn open.
 */
private val RIGHT_EYE = Offset(0.62f, 0.61f)

/**
 * The sleeping droid on the home screen. Taps on its body wake it bit by bit; at night it only
 * talks in its sleep. Catching the user tapping is shown by [DroidCaughtOverlay].
 */
@Composable
fun SleepyDroid(state: SleepyDroidState, modifier: Modifier = Modifier) {
    val haptics = LocalHapticFeedback.current
    // Lets the tap handler launch animations from the gesture callback, tied to this composition's
    // lifetime.
    val scope = rememberCoroutineScope()
    // 1f means unscaled; the tap handler animates it away from 1 and back.
    val squash = remember { Animatable(1f) }
    // Rotation in degrees applied to both antennas, 0 at rest.
    val antennaTwitch = remember { Animatable(0f) }
    // Night is 22:00 through 05:59, e.g. hour 23 or hour 5 gives true and hour 6 gives false; the
    // clock is read only when this state is first remembered.
    val isNight = remember { mutableStateOf(LocalTime.now().hour.let { it >= 22 || it < 6 }) }
    val talksInSleep = remember { mutableStateOf(false) }

    // Left alone, the droid dozes off again; while it has caught the user, it stays awake.
    LaunchedEffect(state.taps, state.caught) {
        // A new tap or a change of caught cancels this wait and starts a fresh five seconds.
        delay(FALL_ASLEEP_MS)
        // The sleep-talk bubble is cleared even while the user is caught.
        talksInSleep.value = false
        if (state.caught == null) state.fallAsleep()
    }

    Column(modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        DroidBubbles(state, isNight.value, talksInSleep.value)
        // The box fills a fixed 144dp square, and each drawable layer fills it, so all layers line
        // up.
        Box(
            Modifier
                .size(144.dp)
                .graphicsLayer {
                    // Height and width move in opposite directions, e.g. squash 0.8 draws the
                    // droid 0.8 tall and 1.2 wide, so it looks pressed flat.
                    scaleY = squash.value
                    scaleX = 2f - squash.value
                    // The pivot is the bottom center, so the droid squashes toward its feet
                    // instead of its middle.
                    transformOrigin = TransformOrigin(0.5f, 1f)
                }
                .pointerInput(state) {
                    // Keyed on state, so a new state object restarts the gesture detector and the
                    // handler gets the new object; `this` gives the handler the pointer scope.
                    detectTapGestures(
                        onTap = SleepyDroidTapHandler(
                            this, state, haptics, scope, squash, isNight, talksInSleep, antennaTwitch
                        )
                    )
                }
        ) {
            // Shared base modifier; each antenna adds its own graphicsLayer on top of it.
            val antenna = Modifier.fillMaxSize()
            Image(
                painterResource(R.drawable.droid_antenna_left),
                contentDescription = null,
                modifier = antenna.graphicsLayer {
                    // The left antenna turns by +twitch about the pivot at those box fractions.
                    rotationZ = antennaTwitch.value
                    transformOrigin = TransformOrigin(0.29f, 0.43f)
                },
            )
            Image(
                painterResource(R.drawable.droid_antenna_right),
                contentDescription = null,
                modifier = antenna.graphicsLayer {
                    // The negated angle makes the right antenna mirror the left.
                    rotationZ = -antennaTwitch.value
                    transformOrigin = TransformOrigin(0.7f, 0.43f)
                },
            )
            // Only the body has a content description, so accessibility reads a single label for
            // the stacked layers.
            Image(
                painterResource(R.drawable.droid_body),
                contentDescription = stringResource(R.string.home_droid),
                modifier = Modifier.fillMaxSize(),
            )
            // Closed lids are drawn over the body: Asleep closes both eyes, OneEyeOpen closes only
            // the left, and every other mood shows both open.
            val mood = state.mood
            if (mood == DroidMood.Asleep || mood == DroidMood.OneEyeOpen) {
                Image(painterResource(R.drawable.droid_eye_left_closed), null, Modifier.fillMaxSize())
            }
            if (mood == DroidMood.Asleep) {
                Image(painterResource(R.drawable.droid_eye_right_closed), null, Modifier.fillMaxSize())
            }
            Canvas(Modifier.fillMaxSize()) {
                // The radius scales with the box's shorter side, e.g. 144dp gives about 10.1dp
                // when WideAwake and 6.5dp otherwise.
                val radius = size.minDimension * if (mood == DroidMood.WideAwake) 0.07f else 0.045f
                val eyes = when (mood) {
                    DroidMood.Asleep -> emptyList()
                    DroidMood.OneEyeOpen -> listOf(RIGHT_EYE)
                    else -> listOf(LEFT_EYE, RIGHT_EYE)
                }
                // Eye fractions become positions, e.g. LEFT_EYE in a 144dp box sits at about
                // (53.3dp, 87.8dp).
                eyes.forEach { drawCircle(Color(0xFF1F3A5F), radius, Offset(it.x * size.width, it.y * size.height)) }
            }
        }
    }
}

/** What the droid says above its head: asleep, it snores; woken or talking in its sleep, it asks for quiet. */
@Composable
private fun DroidBubbles(state: SleepyDroidState, isNight: Boolean, talksInSleep: Boolean) {
    // The fixed 48dp height keeps the droid from moving when bubbles appear or vanish.
    Box(Modifier.height(48.dp), contentAlignment = Alignment.BottomCenter) {
        // At night only sleep-talk opens the bubble; by day it shows while one eye is open.
        if (isNight) {
            AnimatedVisibility(talksInSleep) { SpeechBubble(stringResource(R.string.home_droid_asleep)) }
        } else {
            AnimatedVisibility(state.mood == DroidMood.OneEyeOpen) {
                SpeechBubble(stringResource(R.string.home_droid_asleep))
            }
        }
        // Snoring hides while the droid talks in its sleep, so the two never show together.
        AnimatedVisibility(state.mood == DroidMood.Asleep && !talksInSleep) {
            Text(stringResource(R.string.home_droid_snore), style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** A rounded bubble holding what the droid says. */
@Composable
fun SpeechBubble(text: String) {
    // The background is applied before the padding, so the padding sits inside the rounded shape.
    Text(
        text,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceContainerHighest, RoundedCornerShape(16.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/**
 * Covers the whole screen while the droid has caught the user tapping: what it noticed, and the way
 * out or on. Taps do not reach what lies beneath, and the system bars get light icons on the dark
 * veil.
 */
@Composable
fun DroidCaughtOverlay(state: SleepyDroidState) {
    val context = LocalContext.current
    // Null when there is no activity; the system bar icons are then left as they are.
    val window = LocalActivity.current?.window
    // Returning nothing when caught is null lets the exit transition animate the old content away.
    AnimatedContent(targetState = state.caught, transitionSpec = DroidCaughtOverlayTransition, label = "caught") { caught ->
        if (caught == null) return@AnimatedContent
        if (window != null) {
            // Keyed on window: it runs when the caught content enters and disposes when that
            // content leaves.
            DisposableEffect(window) {
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                // The current flags are read before they are overwritten below, so the disposable
                // gets the earlier look.
                val restore = LightSystemBarIconsDisposable(
                    controller, controller.isAppearanceLightStatusBars, controller.isAppearanceLightNavigationBars
                )
                controller.isAppearanceLightStatusBars = false
                controller.isAppearanceLightNavigationBars = false
                restore
            }
        }
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.9f))
                .pointerInput(Unit) { ignoreTaps() }
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.home_droid_caught_message),
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            // caught.taps chooses the plural form and is also the first format argument;
            // caught.seconds is the second.
            Text(
                pluralStringResource(R.plurals.home_droid_caught_context, caught.taps, caught.taps, caught.seconds),
                color = Color.White.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
            )
            // Rebuilt only when state or context changes, so recompositions reuse the same
            // buttons.
            val buttons = remember(state, context) { CaughtOverlayButtons(LeaveCaughtAction(state, context), state) }
            with(buttons) { Content() }
        }
    }
}
