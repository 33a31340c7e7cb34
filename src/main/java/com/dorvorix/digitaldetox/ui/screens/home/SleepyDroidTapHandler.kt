/*
 * Reacts to taps on the droid. A tap in the lower half updates SleepyDroidState, then plays
 * haptics and a squash bounce, and either starts sleep-talk at night or twitches the antenna when
 * awake. The state is updated first because the haptic type and the twitch angle and direction
 * read caught, mood and taps after the tap.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only taps on the lower half of the pointer area count.
 */
internal class SleepyDroidTapHandler(
	private val pointerScope: PointerInputScope,
	private val state: SleepyDroidState,
	private val haptics: HapticFeedback,
	private val scope: CoroutineScope,
	private val squash: Animatable<Float, AnimationVector1D>,
	private val isNight: State<Boolean>,
	private val talksInSleep: MutableState<Boolean>,
	private val antennaTwitch: Animatable<Float, AnimationVector1D>,
) : (Offset) -> Unit {
	override fun invoke(offset: Offset) {
		// The offset is relative to the pointer area. With a height of 400 px, a y below 200 is
		// ignored.
		val inUpperHalf = offset.y < pointerScope.size.height / 2
		if (inUpperHalf) return
		state.tap()
		// Caught is set after this tap only if the tap got the droid caught or it was already
		// caught, so those taps feel heavier.
		haptics.performHapticFeedback(
			if (state.caught != null) HapticFeedbackType.LongPress else HapticFeedbackType.TextHandleMove
		)
		scope.launch {
			// Each counted tap snaps to 0.9 and springs back to 1 with low damping, so the droid
			// squashes and then bounces.
			squash.snapTo(0.9f)
			squash.animateTo(1f, spring(dampingRatio = 0.35f, stiffness = 600f))
		}
		when {
			// Night takes precedence, so no twitch plays while it is night.
			isNight.value -> talksInSleep.value = true
			state.mood >= DroidMood.Awake -> {
				// Alternate left/right with each tap.
				val angle = if (state.mood == DroidMood.WideAwake) 16f else 10f
				scope.launch {
					// With 3 taps while WideAwake, the antenna snaps to -16 and then springs back
					// to 0.
					antennaTwitch.snapTo(if (state.taps % 2 == 0) angle else -angle)
					antennaTwitch.animateTo(0f, spring(dampingRatio = 0.25f, stiffness = 400f))
				}
			}
		}
	}
}
