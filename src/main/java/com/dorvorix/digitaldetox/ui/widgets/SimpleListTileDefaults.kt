/*
 * Supplies a shared trailing slot that renders nothing, for tiles without trailing content.
 */
package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.runtime.Composable

internal object SimpleListTileDefaults {
    val emptyTrailingContent: @Composable () -> Unit = { simpleListTileEmptyContent() }
}
