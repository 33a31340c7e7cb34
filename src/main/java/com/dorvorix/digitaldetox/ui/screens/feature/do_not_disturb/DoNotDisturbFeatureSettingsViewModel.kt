package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The view model of the do-not-disturb settings; its settings are kept by the feature itself. */
@HiltViewModel
class DoNotDisturbFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application)
