/*
 * Turns vertical drags on a selected-app row into single-step move events. Drag distance builds up
 * in dragDistanceY, and each time it passes moveThresholdPx in either direction, onMove gets 1 or
 * -1, a haptic tick plays, and the total resets, so one long drag can emit several steps.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectSelectedAppDrag(
    hapticFeedback: HapticFeedback,
    isDragging: MutableState<Boolean>,
    dragDistanceY: MutableFloatState,
    moveThresholdPx: Float,
    onMove: (direction: Int) -> Unit
) {
    detectDragGestures(
        onDragStart = DragStartCallback(hapticFeedback, isDragging),
        onDragEnd = DragStopCallback(isDragging, dragDistanceY),
        onDragCancel = DragCancelCallback(isDragging, dragDistanceY),
        onDrag = { _, dragAmount ->
            dragDistanceY.floatValue += dragAmount.y

            when {
                // With a 40 px threshold, drags of 25 and 20 px reach 45, so onMove(1) fires.
                dragDistanceY.floatValue >= moveThresholdPx -> {
                    onMove(1)
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    // The reset drops any excess, so each move needs a full threshold of fresh
                    // drag.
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
