package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dorvorix.digitaldetox.features.GrayscaleAppsFeature
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The view model of the grayscale settings; its settings are kept by the feature itself. */
@HiltViewModel
class GrayscaleAppsFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    private val _systemGrayscale = MutableStateFlow(GrayscaleAppsFeature.useSystemGrayscale)
    /** Whether the system's color correction turns the screen gray. */
    val systemGrayscale: StateFlow<Boolean> = _systemGrayscale.asStateFlow()

    private val _extraDim = MutableStateFlow(GrayscaleAppsFeature.extraDim)
    /** Whether Extra Dim also darkens the screen. */
    val extraDim: StateFlow<Boolean> = _extraDim.asStateFlow()

    fun setSystemGrayscale(enabled: Boolean) {
        GrayscaleAppsFeature.useSystemGrayscale = enabled
        _systemGrayscale.value = enabled
    }

    fun setExtraDim(enabled: Boolean) {
        GrayscaleAppsFeature.extraDim = enabled
        _extraDim.value = enabled
    }
}
