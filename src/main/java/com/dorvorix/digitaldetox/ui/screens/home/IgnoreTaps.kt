package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Swallows taps on the overlay with an empty [detectTapGestures] tap handler.
 */
internal suspend fun PointerInputScope.ignoreTaps() {
	// The empty handler still consumes each tap, so taps never reach content beneath.
	detectTapGestures(onTap = {})
}
