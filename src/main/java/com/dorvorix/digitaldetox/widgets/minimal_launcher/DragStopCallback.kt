/*
 * On drag end, clears the dragging flag and zeroes the vertical distance, so the next drag starts
 * measuring from zero again.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class DragStopCallback(
    private val isDragging: MutableState<Boolean>,
    private val dragDistanceY: MutableFloatState
) : Function0<Unit> {

    override fun invoke() {
        isDragging.value = false
        dragDistanceY.floatValue = 0.0f
    }

}
