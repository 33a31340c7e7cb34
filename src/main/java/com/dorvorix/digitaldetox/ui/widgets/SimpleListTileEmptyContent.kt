package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.runtime.Composable

// Empty content used as a default slot in SimpleListTile.kt
@Composable
internal fun simpleListTileEmptyContent() {
}
