package com.dorvorix.digitaldetox.ui.screens.feature.disable_apps

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The view model of the disable-apps settings; its settings are kept by the feature itself. */
@HiltViewModel
class DisableAppsFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application)
