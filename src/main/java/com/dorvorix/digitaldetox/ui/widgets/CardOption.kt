package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.ui.graphics.vector.ImageVector

/** One tile of [OptionCards]: the [value] it selects, and how it is shown; [note] is an optional third line. */
data class CardOption<T>(
    val value: T,
    val icon: ImageVector,
    val title: String,
    val description: String,
    val note: String? = null,
)
