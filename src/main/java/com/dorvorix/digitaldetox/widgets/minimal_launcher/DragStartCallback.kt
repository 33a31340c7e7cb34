/*
 * Marks the start of a drag by setting the shared dragging flag, which the stop and cancel
 * callbacks later clear, and plays long-press haptic feedback.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class DragStartCallback(
    private val hapticFeedback: HapticFeedback,
    private val isDragging: MutableState<Boolean>
) : Function1<Offset, Unit> {

    override fun invoke(offset: Offset) {
        isDragging.value = true
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
    }

}
