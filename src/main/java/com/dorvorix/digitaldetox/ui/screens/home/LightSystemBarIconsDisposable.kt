package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Restores the given status/navigation bar icon appearance when the effect leaves the composition.
 */
class LightSystemBarIconsDisposable(
	private val controller: WindowInsetsControllerCompat,
	private val lightStatusBars: Boolean,
	private val lightNavigationBars: Boolean,
) : DisposableEffectResult {
	/**
	 * Both flags are written unconditionally, so the bars always end with the constructor values,
	 * whatever changed them meanwhile.
	 */
	override fun dispose() {
		controller.isAppearanceLightStatusBars = lightStatusBars
		controller.isAppearanceLightNavigationBars = lightNavigationBars
	}
}
