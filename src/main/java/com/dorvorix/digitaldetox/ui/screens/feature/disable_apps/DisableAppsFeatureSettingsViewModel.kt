package com.dorvorix.digitaldetox.ui.screens.feature.disable_apps

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dorvorix.digitaldetox.features.DisableAppsFeature
import com.dorvorix.digitaldetox.features.DisableAppsFeature.OperationMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The view model of the disable-apps settings; its settings are kept by the feature itself. */
@HiltViewModel
class DisableAppsFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    private val _operationMode = MutableStateFlow(DisableAppsFeature.operationMode)
    /** How locked apps are blocked. */
    val operationMode: StateFlow<OperationMode> = _operationMode.asStateFlow()

    /** Sets how locked apps are blocked; the apps locked now are suspended or released at once. */
    fun setOperationMode(mode: OperationMode) {
        DisableAppsFeature.operationMode = mode
        _operationMode.value = mode
        DisableAppsFeature.onLocksChanged(getApplication())
    }
}
