package com.dorvorix.digitaldetox.widgets.minimal_launcher

/** Combined loading and data state of the app list. */
internal data class AppLoadState(
    val isLoading: Boolean,
    val apps: List<LaunchableAppInfo>
)
