/*
 * Chooses what a row shows from one flag passed in by the caller; it keeps no state of its own, so
 * the swap follows each recomposition.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/** Confirm button's label, or a spinner while the restore runs. */
@Composable
internal fun RowScope.RestorePreviewConfirmContent(restoring: Boolean) {
    if (restoring) {
        // A 20 dp spinner with a 2 dp stroke takes the text's place while restoring is true.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp), strokeWidth = 2.dp
        )
    } else {
        Text(stringResource(R.string.about_backup_preview_confirm))
    }
}
