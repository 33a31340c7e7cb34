package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Turns vertical dragging into single-step moves. Positive y is downward, so onMove gets 1 for a
 * downward drag and -1 for an upward one.
 */
suspend fun PointerInputScope.detectSelectedAppDrag(
    hapticFeedback: HapticFeedback,
    isDragging: MutableState<Boolean>,
    dragDistanceY: MutableFloatState,
    moveThresholdPx: Float,
    onMove: (direction: Int) -> Unit
) {
    detectDragGestures(
        onDragStart = {
            // The touch offset is ignored; the flag is raised and a long-press vibration confirms
            // the drag began.
            isDragging.value = true
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
        },
        // Distance goes back to zero so the next drag measures from scratch; an aborted drag
        // resets the same, so it leaves no leftover offset.
        onDragEnd = {
            isDragging.value = false
            dragDistanceY.floatValue = 0f
        },
        onDragCancel = {
            isDragging.value = false
            dragDistanceY.floatValue = 0f
        },
        onDrag = { _, dragAmount ->
            dragDistanceY.floatValue += dragAmount.y

            when {
                dragDistanceY.floatValue >= moveThresholdPx -> {
                    onMove(1)
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    // Resetting to zero drops the overshoot, so one event moves at most once. With
                    // a 40 px threshold, drags of 25 and 20 px give one move and leave 0.
                    dragDistanceY.floatValue = 0f
                }
                dragDistanceY.floatValue <= -moveThresholdPx -> {
                    onMove(-1)
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    dragDistanceY.floatValue = 0f
                }
            }
        }
    )
}
