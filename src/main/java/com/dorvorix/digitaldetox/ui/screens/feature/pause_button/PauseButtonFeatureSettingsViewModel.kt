package com.dorvorix.digitaldetox.ui.screens.feature.pause_button

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The view model of the pause-button settings; its settings are kept by the feature itself. */
@HiltViewModel
class PauseButtonFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application)
