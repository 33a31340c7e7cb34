/*
 * Shows the header for one stored LogRun inside a lazy list item by passing it to RunHeader.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LogViewerRunHeaderItem(
    private val run: LogRun,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        RunHeader(run)
    }
}
