package com.dorvorix.digitaldetox.ui.screens.feature

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.dorvorix.digitaldetox.features.FeaturesProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The view model of one feature's screen; the route hands it the feature's id. */
@HiltViewModel
class FeatureViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {
    // The screen passes the id under "featureId"; the !! throws if it is absent.
    private val feature = FeaturesProvider.getFeatureById(savedStateHandle["featureId"]!!)

    private val _featureIsActive = MutableStateFlow(feature?.isActivated ?: false)
    /** Whether the user switched the feature on. */
    val featureIsActive: StateFlow<Boolean> = _featureIsActive.asStateFlow()
}
