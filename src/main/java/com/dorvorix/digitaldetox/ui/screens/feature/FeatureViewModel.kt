package com.dorvorix.digitaldetox.ui.screens.feature

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.rules.RuleOwners
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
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

    /**
     * Switches the feature on or off, and starts or stops it. While the brake or the password
     * locks its settings, it is not switched off.
     */
    fun setActive(active: Boolean) {
        val feature = feature ?: return
        if (!active && FeaturesProvider.areSettingsLocked(feature.id)) {
            val reason = if (EmergencyBrakeFeature.locksSettings(feature.id)) R.string.feature_brake_stop_locked
            else R.string.feature_commitmentPassword_stop_locked
            Toast.makeText(getApplication(), reason, Toast.LENGTH_SHORT).show()
            return
        }
        feature.isActivated = active
        _featureIsActive.value = active
        RuleOwners.onChanged(feature.id)
        // The lasting notification shows while the pause button is on.
        DetoxDroidAccessibilityService.instance?.updateForegroundNotification()
    }
}
