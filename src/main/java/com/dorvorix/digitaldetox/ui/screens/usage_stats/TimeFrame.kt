package com.dorvorix.digitaldetox.ui.screens.usage_stats

// Every time frame except today is a premium feature.
val TimeFrame.isPremium: Boolean
    get() = this != TimeFrame.TODAY
