package com.dorvorix.digitaldetox.ui.screens.home

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.PauseButtonFeature
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.DetoxDroidDeviceAdminReceiver
import com.dorvorix.digitaldetox.system_integration.DetoxDroidState
import com.dorvorix.digitaldetox.system_integration.ScreenTimeSurfaces
import com.dorvorix.digitaldetox.system_integration.TodaySummary
import com.dorvorix.digitaldetox.ui.screens.onboarding.enableAccessibilityService
import com.dorvorix.digitaldetox.util.BatteryOptimizationHelper
import com.dorvorix.digitaldetox.util.NavigationUtil
import com.dorvorix.digitaldetox.util.hasWriteSecureSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The view model of the home screen: what its cards show, and what their buttons do. */
@HiltViewModel
class HomeViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    private val context get() = getApplication<Application>()

    private var batteryCardDismissed by DataStoreProperty(booleanPreferencesKey("home_batteryOptimizationDismissed"), false)

    /** The time of the force stop the user last dismissed the card for. */
    private var forceStopSeenAt by DataStoreProperty(longPreferencesKey("home_forceStopSeenAt"), 0L)

    private val _screenTime = MutableStateFlow(ScreenTimeSurfaces.today)
    /** Today's screen time; null when it could not be read. */
    val screenTime: StateFlow<TodaySummary?> = _screenTime.asStateFlow()

    private val _showBatteryCard = MutableStateFlow(false)
    val showBatteryCard: StateFlow<Boolean> = _showBatteryCard.asStateFlow()

    private val _showForceStoppedCard = MutableStateFlow(false)
    val showForceStoppedCard: StateFlow<Boolean> = _showForceStoppedCard.asStateFlow()

    /** Reads again what the cards show; the screen calls it each time it comes to the front. */
    fun refresh() {
        _showBatteryCard.value =
            !batteryCardDismissed && !BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context)
        _showForceStoppedCard.value = lastForceStopAt() > forceStopSeenAt
        viewModelScope.launch { _screenTime.value = ScreenTimeSurfaces.current(context) }
    }

    fun dismissBatteryCard() {
        batteryCardDismissed = true
        _showBatteryCard.value = false
    }

    fun dismissForceStoppedCard() {
        forceStopSeenAt = lastForceStopAt()
        _showForceStoppedCard.value = false
    }

    fun openBatteryOptimizationSettings() = BatteryOptimizationHelper.openBatteryOptimizationSettings(context)

    fun openDontKillMyAppGuide() = BatteryOptimizationHelper.openDontKillMyAppGuide(context)

    /**
     * When the system last ended the app because the user force-stopped it; 0 when the last end
     * was another, and before Android 11, which does not tell.
     */
    private fun lastForceStopAt(): Long {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return 0L
        return context.getSystemService(ActivityManager::class.java)
            ?.getHistoricalProcessExitReasons(context.packageName, 0, 1)
            ?.firstOrNull { it.reason == ApplicationExitInfo.REASON_USER_REQUESTED }
            ?.timestamp ?: 0L
    }

    /**
     * Ends a pause; else turns the service on itself where the secure-settings permission allows,
     * or sends the user to the accessibility settings.
     */
    fun start() {
        when {
            DetoxDroidAccessibilityService.state.value == DetoxDroidState.Paused -> PauseButtonFeature.resume()
            hasWriteSecureSettings(context) -> enableAccessibilityService(context)
            else -> NavigationUtil.openAccessibilitySettings(context)
        }
    }

    /** Turns the accessibility service off. */
    fun stop() {
        DetoxDroidAccessibilityService.instance?.disableSelf()
    }

    /** Uninstalling is blocked while the brake runs or the commitment password holds the settings. */
    fun isUninstallBlocked(): Boolean = EmergencyBrakeFeature.isBraking ||
        (CommitmentPasswordFeature.isActivated && CommitmentPasswordFeature.isPasswordSet(context) &&
            !CommitmentPasswordFeature.isSessionUnlocked())

    /** Gives up device admin, which would keep the app, and asks the system to uninstall it. */
    fun uninstall() {
        if (isUninstallBlocked()) return
        if (DetoxDroidDeviceAdminReceiver.isGranted(context)) {
            context.getSystemService(DevicePolicyManager::class.java)
                ?.removeActiveAdmin(ComponentName(context, DetoxDroidDeviceAdminReceiver::class.java))
        }
        NavigationUtil.startFirstAvailable(
            context, Intent(Intent.ACTION_DELETE, Uri.fromParts("package", context.packageName, null))
        )
    }
}
