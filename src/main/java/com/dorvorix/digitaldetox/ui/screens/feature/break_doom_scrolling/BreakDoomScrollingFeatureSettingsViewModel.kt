package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The view model of the break doom scrolling settings; its settings are kept by the feature itself. */
@HiltViewModel
class BreakDoomScrollingFeatureSettingsViewModel @Inject constructor() : ViewModel()
