package com.dorvorix.digitaldetox.ui.screens.feature.pause_button

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dorvorix.digitaldetox.feature_types.PausableFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.features.PauseButtonFeature
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The view model of the pause-button settings; its settings are kept by the feature itself.
 * Durations are shown in minutes and kept in milliseconds.
 */
@HiltViewModel
class PauseButtonFeatureSettingsViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    private val _pauseMinutes = MutableStateFlow(PauseButtonFeature.pauseDurationMs.toMinutes())
    /** How long a pause lasts. */
    val pauseMinutes: StateFlow<Int> = _pauseMinutes.asStateFlow()

    private val _minutesBetween = MutableStateFlow(PauseButtonFeature.minimumTimeBetweenMs.toMinutes())
    /** The shortest time from one pause to the next. */
    val minutesBetween: StateFlow<Int> = _minutesBetween.asStateFlow()

    private val _exemptFeatureIds = MutableStateFlow(PauseButtonFeature.pauseExemptFeatureIds)
    /** The features a pause leaves running. */
    val exemptFeatureIds: StateFlow<Set<String>> = _exemptFeatureIds.asStateFlow()

    /** The features a pause can hold. */
    val pausableFeatures = FeaturesProvider.featureList.filter { it is PausableFeature }

    fun setPauseMinutes(minutes: Int) {
        PauseButtonFeature.pauseDurationMs = TimeUnit.MINUTES.toMillis(minutes.toLong())
        _pauseMinutes.value = minutes
    }

    fun setMinutesBetween(minutes: Int) {
        PauseButtonFeature.minimumTimeBetweenMs = TimeUnit.MINUTES.toMillis(minutes.toLong())
        _minutesBetween.value = minutes
    }

    /** Lets a pause hold the feature [id], or leave it running. */
    fun toggleExempt(id: String) {
        val exempt = _exemptFeatureIds.value.let { if (id in it) it - id else it + id }
        PauseButtonFeature.pauseExemptFeatureIds = exempt
        _exemptFeatureIds.value = exempt
    }

    private fun Long.toMinutes() = TimeUnit.MILLISECONDS.toMinutes(this).toInt()
}
