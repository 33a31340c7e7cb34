/*
 * On drag cancel, clears the shared dragging flag and zeroes the vertical distance, matching the
 * reset done on drag stop.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class DragCancelCallback(
    private val isDragging: MutableState<Boolean>,
    private val dragDistanceY: MutableFloatState
) : Function0<Unit> {

    override fun invoke() {
        isDragging.value = false
        dragDistanceY.floatValue = 0.0f
    }

}
