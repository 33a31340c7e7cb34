package com.dorvorix.digitaldetox.premium

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An item in the support screen's list of donation links, described by an id,
 * string resources for label, subtitle and URL, and an icon.
 */
data class SupportLink(
    val id: String,
    val labelRes: Int,
    val subtitleRes: Int,
    val urlRes: Int,
    val icon: ImageVector,
)
