package com.dorvorix.digitaldetox.ui.screens.app_exceptions

/** A source other pages can copy exceptions from. */
data class ExceptionsCopySource(
    val featureId: String,
    val title: String,
    val appCount: Int,
    val websiteCount: Int,
)
