/*
 * Renders the caught overlay's two buttons in a column: the primary one calls the injected leave
 * callback, and the secondary one calls state.finishFirst.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.InterventionPrimaryButton
import com.dorvorix.digitaldetox.ui.widgets.InterventionSecondaryButton

internal class CaughtOverlayButtons(
	private val leave: () -> Unit,
	private val state: SleepyDroidState,
) {
	@Composable
	fun ColumnScope.Content() {
		InterventionPrimaryButton(
			text = stringResource(R.string.feature_doomScrolling_warning_exit),
			onClick = leave,
		)
		// Clears caught and lets the tracker accept one more tap, so the overlay goes away without
		// leaving.
		InterventionSecondaryButton(
			text = stringResource(R.string.feature_doomScrolling_warning_finishFirst),
			onClick = { state.finishFirst() },
		)
	}
}
