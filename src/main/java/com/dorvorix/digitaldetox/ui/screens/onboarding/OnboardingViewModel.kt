package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.BreakDoomScrollingFeature
import com.dorvorix.digitaldetox.rules.RuleGroup
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.system_integration.DetoxDroidAccessibilityService
import com.dorvorix.digitaldetox.system_integration.ReliabilitySettings
import com.dorvorix.digitaldetox.ui.screens.rule_groups.DefaultWaitMs
import com.dorvorix.digitaldetox.util.BatteryOptimizationHelper
import com.dorvorix.digitaldetox.util.RankedApps
import com.dorvorix.digitaldetox.util.ShizukuUtils
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.hasWriteSecureSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/** How strictly the first rule group holds back the chosen apps, and the daily budget it suggests. */
enum class OnboardingPreset(val suggestedBudgetMinutes: Int) { GENTLE(60), BALANCED(45), STRICT(30) }

/** The pages of the onboarding, in their order. */
enum class OnboardingPage { WELCOME, USAGE_ACCESS, APPS, PRESET, PERMISSIONS, RELIABILITY, DONE }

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

    private val _budgetMinutes = MutableStateFlow(OnboardingPreset.BALANCED.suggestedBudgetMinutes)
    /** The daily budget of the chosen apps. */
    val budgetMinutes: StateFlow<Int> = _budgetMinutes.asStateFlow()

    private val _page = MutableStateFlow(OnboardingPage.WELCOME)
    val page: StateFlow<OnboardingPage> = _page.asStateFlow()

    private val _group = MutableStateFlow<RuleGroup?>(null)
    /** The rule group the onboarding made of the choices; null until then, or when no app was chosen. */
    val group: StateFlow<RuleGroup?> = _group.asStateFlow()

    private val _keepServiceAlive = MutableStateFlow(ReliabilitySettings.keepServiceAliveEnabled)
    val keepServiceAlive: StateFlow<Boolean> = _keepServiceAlive.asStateFlow()

    private val _writeSecureSettingsGranted = MutableStateFlow(hasWriteSecureSettings(context))
    val writeSecureSettingsGranted: StateFlow<Boolean> = _writeSecureSettingsGranted.asStateFlow()

    /** Whether the secure-settings permission can be granted without leaving the app. */
    val canOneTapGrant: StateFlow<Boolean> = MutableStateFlow(ShizukuUtils.canExecuteCommandsSilently()).asStateFlow()

    init {
        loadApps()
    }

    private fun loadApps() {
        viewModelScope.launch(Dispatchers.IO) {
            val (rows, byUsage) = RankedApps.load(context, UsageAccessUtil.hasUsageAccess(context))
            _apps.value = rows.map { OnboardingAppRow(it.packageName, it.appName, it.appCategory, it.preChecked, it.avgDailyUsageMs) }
            _hasUsageData.value = byUsage
        }
    }

    /** Goes to the next page; leaving the last page before the summary makes the rule group. */
    fun next() {
        val page = _page.value
        // Usage access granted on its page ranks the apps by their use.
        if (page == OnboardingPage.USAGE_ACCESS && !_hasUsageData.value && UsageAccessUtil.hasUsageAccess(context)) loadApps()
        if (page == OnboardingPage.RELIABILITY) finish()
        _page.value = OnboardingPage.entries.getOrElse(page.ordinal + 1) { page }
    }

    /** Goes to the page before; false on the first page and on the summary, which have none. */
    fun back(): Boolean {
        val page = _page.value
        if (page == OnboardingPage.WELCOME || page == OnboardingPage.DONE) return false
        _page.value = OnboardingPage.entries[page.ordinal - 1]
        return true
    }

    /** Ends the onboarding without making a rule group. */
    fun skip() {
        OnboardingState.isDone = true
    }

    /** Makes a rule group of the chosen apps, as strict as the preset says, and ends the onboarding. */
    private fun finish() {
        OnboardingState.isDone = true
        val chosen = _apps.value.orEmpty().filter { it.checked }.mapTo(mutableSetOf()) { it.packageName }
        if (chosen.isEmpty()) return
        val budget = TimeUnit.MINUTES.toMillis(_budgetMinutes.value.toLong())
        val preset = _preset.value
        _group.value = RuleGroups.create {
            name = RuleGroups.uniqueName(context.getString(R.string.ruleGroups_onboarding_name))
            appExceptions = chosen
            budgetMs = budget
            scrollBreakAfterMs = BreakDoomScrollingFeature.defaultTimeUntilWarningMs
            when (preset) {
                OnboardingPreset.GENTLE -> waitBeforeOpeningMs = DefaultWaitMs
                OnboardingPreset.BALANCED -> grayAfterMs = RuleGroup.defaultGrayAfterMs(budget)
                OnboardingPreset.STRICT -> {
                    grayAfterMs = RuleGroup.defaultGrayAfterMs(budget)
                    locks = true
                }
            }
        }
        RuleGroups.onChanged()
    }

    fun toggleApp(packageName: String) = _apps.update { rows ->
        rows?.map { if (it.packageName == packageName) it.copy(checked = !it.checked) else it }
    }

    /** Chooses the preset, with the budget it suggests. */
    fun selectPreset(preset: OnboardingPreset) {
        _preset.value = preset
        _budgetMinutes.value = preset.suggestedBudgetMinutes
    }

    fun setBudgetMinutes(minutes: Int) {
        _budgetMinutes.value = minutes
    }

    fun setKeepServiceAlive(enabled: Boolean) {
        ReliabilitySettings.keepServiceAliveEnabled = enabled
        _keepServiceAlive.value = enabled
    }

    fun openBatteryOptimizationSettings() = BatteryOptimizationHelper.openBatteryOptimizationSettings(context)

    /** Reads the secure-settings permission again, e.g. when the user comes back from its setup. */
    fun refreshPermissions() {
        _writeSecureSettingsGranted.value = hasWriteSecureSettings(context)
    }

    /** Grants this app the secure-settings permission through Shizuku. */
    fun grantWriteSecureSettings() {
        ShizukuUtils.executeCommand("pm grant ${context.packageName} android.permission.WRITE_SECURE_SETTINGS") { success, output ->
            Timber.i("Granting secure settings: success=%b %s", success, output)
            _writeSecureSettingsGranted.value = hasWriteSecureSettings(context)
        }
    }

    fun enableAccessibilityService() = enableAccessibilityService(context)
}

/** Switches the accessibility service on; needs the secure-settings permission. */
fun enableAccessibilityService(context: Context) {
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
