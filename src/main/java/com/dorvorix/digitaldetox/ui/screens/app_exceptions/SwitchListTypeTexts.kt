package com.dorvorix.digitaldetox.ui.screens.app_exceptions

/** String resource ids for switching the exception list type. */
internal data class SwitchListTypeTexts(
    val title: Int,
    val toNotList: Int,
    val toOnlyList: Int,
)
