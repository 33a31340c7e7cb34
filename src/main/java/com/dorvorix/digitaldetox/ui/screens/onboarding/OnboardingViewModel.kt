package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.app.Application
import android.content.ComponentName
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.ReliabilitySettings
import com.dorvorix.digitaldetox.util.BatteryOptimizationHelper
import com.dorvorix.digitaldetox.util.RankedApps
import com.dorvorix.digitaldetox.util.ShizukuUtils
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.hasWriteSecureSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/** How strictly the first rule group holds back the chosen apps. */
enum class OnboardingPreset { GENTLE, BALANCED, STRICT }

/** An app offered in the onboarding, and whether it is chosen. */
data class OnboardingAppRow(
    val packageName: String,
    val appName: String,
    val appCategory: String,
    val checked: Boolean,
    val avgDailyUsageMs: Long,
)

/** The onboarding: the apps to hold back, how strictly, and the permissions the app needs. */
@HiltViewModel
class OnboardingViewModel @Inject constructor(
    application: Application,
) : AndroidViewModel(application) {
    private val context get() = getApplication<Application>()

    private val _apps = MutableStateFlow<List<OnboardingAppRow>?>(null)
    /** The likely distracting apps, most likely first; null while they load. */
    val apps: StateFlow<List<OnboardingAppRow>?> = _apps.asStateFlow()

    private val _hasUsageData = MutableStateFlow(false)
    /** Whether the apps were ranked by their usage, which then shows with each. */
    val hasUsageData: StateFlow<Boolean> = _hasUsageData.asStateFlow()

    private val _preset = MutableStateFlow(OnboardingPreset.BALANCED)
    val preset: StateFlow<OnboardingPreset> = _preset.asStateFlow()

    private val _keepServiceAlive = MutableStateFlow(ReliabilitySettings.keepServiceAliveEnabled)
    val keepServiceAlive: StateFlow<Boolean> = _keepServiceAlive.asStateFlow()

    private val _writeSecureSettingsGranted = MutableStateFlow(hasWriteSecureSettings(context))
    val writeSecureSettingsGranted: StateFlow<Boolean> = _writeSecureSettingsGranted.asStateFlow()

    /** Whether the secure-settings permission can be granted without leaving the app. */
    val canOneTapGrant: StateFlow<Boolean> = MutableStateFlow(ShizukuUtils.canExecuteCommandsSilently()).asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val (rows, byUsage) = RankedApps.load(context, UsageAccessUtil.hasUsageAccess(context))
            _apps.value = rows.map { OnboardingAppRow(it.packageName, it.appName, it.appCategory, it.preChecked, it.avgDailyUsageMs) }
            _hasUsageData.value = byUsage
        }
    }

    fun toggleApp(packageName: String) = _apps.update { rows ->
        rows?.map { if (it.packageName == packageName) it.copy(checked = !it.checked) else it }
    }

    fun selectPreset(preset: OnboardingPreset) {
        _preset.value = preset
    }

    fun setKeepServiceAlive(enabled: Boolean) {
        ReliabilitySettings.keepServiceAliveEnabled = enabled
        _keepServiceAlive.value = enabled
    }

    fun openBatteryOptimizationSettings() = BatteryOptimizationHelper.openBatteryOptimizationSettings(context)

    /** Grants this app the secure-settings permission through Shizuku. */
    fun grantWriteSecureSettings() {
        ShizukuUtils.executeCommand("pm grant ${context.packageName} android.permission.WRITE_SECURE_SETTINGS") { success, output ->
            Timber.i("Granting secure settings: success=%b %s", success, output)
            _writeSecureSettingsGranted.value = hasWriteSecureSettings(context)
        }
    }

    /** Switches the accessibility service on itself; needs the secure-settings permission. */
    fun enableAccessibilityService() {
        val resolver = context.contentResolver
        val service = ComponentName(context, DetoxDroidAccessibilityService::class.java).flattenToString()
        val enabled = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).orEmpty()
        runCatching {
            if (service !in enabled.split(':')) {
                Settings.Secure.putString(
                    resolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    enabled.split(':').filter { it.isNotEmpty() }.plus(service).joinToString(":"),
                )
            }
            Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        }.onFailure { Timber.w(it, "Could not switch the accessibility service on") }
    }
}
