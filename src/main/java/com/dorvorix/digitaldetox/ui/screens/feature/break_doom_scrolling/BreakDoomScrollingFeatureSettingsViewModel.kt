package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling

import androidx.lifecycle.ViewModel
import com.dorvorix.digitaldetox.features.BreakDoomScrollingFeature
import com.dorvorix.digitaldetox.features.DoomScrollingSensitivity
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The view model of the break doom scrolling settings; its settings are kept by the feature
 * itself. The cooldown is shown in minutes and kept in milliseconds.
 */
@HiltViewModel
class BreakDoomScrollingFeatureSettingsViewModel @Inject constructor() : ViewModel() {
    private val _sensitivity = MutableStateFlow(BreakDoomScrollingFeature.sensitivity)
    val sensitivity: StateFlow<DoomScrollingSensitivity> = _sensitivity.asStateFlow()

    private val _cooldownMinutes = MutableStateFlow(TimeUnit.MILLISECONDS.toMinutes(BreakDoomScrollingFeature.cooldownMs).toInt())
    /** How long an app is held back after a break. */
    val cooldownMinutes: StateFlow<Int> = _cooldownMinutes.asStateFlow()

    private val _detectShortVideos = MutableStateFlow(BreakDoomScrollingFeature.detectShortVideos)
    val detectShortVideos: StateFlow<Boolean> = _detectShortVideos.asStateFlow()

    fun setSensitivity(sensitivity: DoomScrollingSensitivity) {
        BreakDoomScrollingFeature.sensitivity = sensitivity
        _sensitivity.value = sensitivity
    }

    fun setCooldownMinutes(minutes: Int) {
        BreakDoomScrollingFeature.cooldownMs = TimeUnit.MINUTES.toMillis(minutes.toLong())
        _cooldownMinutes.value = minutes
    }

    fun setDetectShortVideos(detect: Boolean) {
        BreakDoomScrollingFeature.detectShortVideos = detect
        _detectShortVideos.value = detect
    }
}
