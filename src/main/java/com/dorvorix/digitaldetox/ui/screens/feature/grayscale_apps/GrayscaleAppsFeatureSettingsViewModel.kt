package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The view model of the grayscale settings; its settings are kept by the feature itself. */
@HiltViewModel
class GrayscaleAppsFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application)
