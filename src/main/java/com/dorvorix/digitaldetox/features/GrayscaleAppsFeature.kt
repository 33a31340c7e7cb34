package com.dorvorix.digitaldetox.features

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.feature_types.FeatureTexts
import com.dorvorix.digitaldetox.feature_types.LockableFeature
import com.dorvorix.digitaldetox.feature_types.NeedsPermissionsFeature
import com.dorvorix.digitaldetox.feature_types.OnAppOpenedSubscriptionFeature
import com.dorvorix.digitaldetox.feature_types.PausableFeature
import com.dorvorix.digitaldetox.rules.BrakeMode
import com.dorvorix.digitaldetox.rules.Rules
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import com.dorvorix.digitaldetox.util.AccessibilityEventUtil
import com.dorvorix.digitaldetox.util.hasWriteSecureSettings
import timber.log.Timber

/**
 * Computed once, when this file's top-level values are initialized.
 */
val grayscaleAppsFeatureId: String = Feature.createId(GrayscaleAppsFeature::class.java)

/** Secure settings keys of the native daltonizer. */
const val DISPLAY_DALTONIZER = "accessibility_display_daltonizer"
/**
 * Key strings must match the platform's setting names exactly; a mismatch reads or writes an
 * unrelated setting.
 */
const val DISPLAY_DALTONIZER_ENABLED = "accessibility_display_daltonizer_enabled"

/** Secure settings key that activates Extra Dim. */
const val EXTRA_DIM = "reduce_bright_colors_activated"

/** Upper bound of the screen filter's blur radius, in dp. */
const val MaxScreenFilterBlurDp = 3.5f

/** Lowest allowed screen filter intensity. */
const val MinScreenFilterIntensity = 10

/** Faint blur radius of the softened veil, in dp. */
const val SoftenedBlurDp = 1.0f

/** The daltonizer mode that shows the screen in gray. */
private const val MONOCHROMACY = 0

/**
 * The GRAY step: turns the screen gray while an app or website its groups gray out is in front,
 * through the system's color correction and, where chosen, Extra Dim. What it changed is
 * remembered, so the next decision undoes it even after a restart.
 */
object GrayscaleAppsFeature : Feature(), NeedsPermissionsFeature, PausableFeature, LockableFeature,
    OnAppOpenedSubscriptionFeature {

    override val texts = FeatureTexts(
        R.string.feature_grayscale,
        R.string.feature_grayscale_subtitle,
        R.string.feature_grayscale_description
    )
    override val iconRes = R.drawable.ic_contrast
    override val settingsContent: @Composable () -> Unit = grayscaleAppsSettingsContent

    var useSystemGrayscale by DataStoreProperty(booleanPreferencesKey("${id}_systemGrayscale"), true)
    var extraDim by DataStoreProperty(booleanPreferencesKey("${id}_extraDim"), false)

    private var daltonizerApplied by DataStoreProperty(booleanPreferencesKey("${id}_daltonizerApplied"), false)

    /** The daltonizer mode the user had on before, or -1 when color correction was off. */
    private var defaultDaltonizer by DataStoreProperty(intPreferencesKey("${id}_defaultDaltonizer"), -1)
    private var extraDimApplied by DataStoreProperty(booleanPreferencesKey("${id}_extraDimApplied"), false)

    //region Permissions

    override fun hasPermissions(context: Context): Boolean = useSystemGrayscale && hasWriteSecureSettings(context)

    override fun activationBlockedMessage(context: Context): Int =
        if (hasWriteSecureSettings(context)) R.string.home_finishSetup_message_grayEffects
        else R.string.home_finishSetup_message

    override fun activationBlockedHasAction(context: Context) = true

    override fun requestPermissions(context: Context, navViewModel: NavViewModel) {
        navViewModel.openRoute(
            if (hasWriteSecureSettings(context)) NavigationRoutes.ManageFeature(id)
            else NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.GRAYSCALE)
        )
    }

    //endregion

    override fun onAppOpened(context: Context, packageName: String, event: AccessibilityEvent) {
        val subject = foregroundSubject(packageName)
        setGray(context, Rules.grayDecision(subject) == Rules.GrayDecision.Gray || Rules.brakeMode(subject) == BrakeMode.GRAY)
    }

    override fun onStart(context: Context) {
        Rules.getForeground()?.let { onAppOpened(context, it.app, AccessibilityEventUtil.createEvent()) }
    }

    override fun onPause(context: Context) = setGray(context, false)

    /** Applies or undoes the gray screen; only what this feature changed is undone. */
    private fun setGray(context: Context, gray: Boolean) {
        val resolver = context.contentResolver
        // Writing secure settings needs the permission; without it the screen stays as it is.
        runCatching {
            if (gray && useSystemGrayscale && !daltonizerApplied) {
                val enabled = Settings.Secure.getInt(resolver, DISPLAY_DALTONIZER_ENABLED, 0) == 1
                defaultDaltonizer = if (enabled) Settings.Secure.getInt(resolver, DISPLAY_DALTONIZER, -1) else -1
                Settings.Secure.putInt(resolver, DISPLAY_DALTONIZER, MONOCHROMACY)
                Settings.Secure.putInt(resolver, DISPLAY_DALTONIZER_ENABLED, 1)
                daltonizerApplied = true
            } else if (!gray && daltonizerApplied) {
                if (defaultDaltonizer >= 0) Settings.Secure.putInt(resolver, DISPLAY_DALTONIZER, defaultDaltonizer)
                Settings.Secure.putInt(resolver, DISPLAY_DALTONIZER_ENABLED, if (defaultDaltonizer >= 0) 1 else 0)
                daltonizerApplied = false
            }
            // Extra Dim exists from Android 12 on.
            val dim = gray && extraDim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            if (dim != extraDimApplied) {
                Settings.Secure.putInt(resolver, EXTRA_DIM, if (dim) 1 else 0)
                extraDimApplied = dim
            }
        }.onFailure { Timber.w(it, "Could not change the display to gray=%s", gray) }
    }
}
