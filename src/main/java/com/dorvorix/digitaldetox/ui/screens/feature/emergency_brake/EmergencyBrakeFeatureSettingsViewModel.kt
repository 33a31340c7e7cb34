/*
 * Keeps the emergency brake's settings as state flows that are seeded once from
 * EmergencyBrakeFeature when the view model is created. Each change is written to the feature
 * first and then to the flow the screen observes. Durations are converted at this boundary by toMs
 * and toMinutes, so the screen deals only in whole minutes. The brake actions hand the application
 * context to the feature, and the end request and its withdrawal also reset visibleDialog. Two
 * further actions ask the system for a quick-settings tile or a pinned launcher shortcut.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

import android.app.Application
import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.Toast
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.AndroidViewModel
import com.dorvorix.digitaldetox.MainActivity
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.system_integration.EmergencyBrakeTileService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The emergency brake's settings and its controls. Durations are shown in minutes and kept by
 * [EmergencyBrakeFeature] in milliseconds.
 */
@HiltViewModel
class EmergencyBrakeFeatureSettingsViewModel @Inject constructor(
    application: Application,
) : AndroidViewModel(application) {
    /**
     * Read again on each access. It is the application context, so toasts and system services do
     * not hold on to a screen.
     */
    private val context get() = getApplication<Application>()

    /**
     * Which dialog the screen shows. Every setter except toggleAutoPull resets it to NONE.
     */
    private val _visibleDialog = MutableStateFlow(EmergencyBrakeDialog.NONE)
    val visibleDialog: StateFlow<EmergencyBrakeDialog> = _visibleDialog.asStateFlow()

    /**
     * Seeded only once, so a later change made to lastDuration elsewhere is not seen here. Partial
     * minutes are dropped, e.g. 90000 ms gives 1.
     */
    private val _duration = MutableStateFlow(EmergencyBrakeFeature.lastDuration.toMinutes())
    /** How long the next pull lasts. */
    val duration: StateFlow<Int> = _duration.asStateFlow()

    private val _autoPull = MutableStateFlow(EmergencyBrakeFeature.autoPull)
    val autoPull: StateFlow<Boolean> = _autoPull.asStateFlow()

    /**
     * A plain count, kept without any unit conversion, unlike the three durations.
     */
    private val _autoPullBreaks = MutableStateFlow(EmergencyBrakeFeature.autoPullBreaks)
    val autoPullBreaks: StateFlow<Int> = _autoPullBreaks.asStateFlow()

    /**
     * The window and the duration below are held in minutes here and in milliseconds in the
     * feature.
     */
    private val _autoPullWindow = MutableStateFlow(EmergencyBrakeFeature.autoPullWindow.toMinutes())
    val autoPullWindow: StateFlow<Int> = _autoPullWindow.asStateFlow()

    private val _autoPullDuration = MutableStateFlow(EmergencyBrakeFeature.autoPullDuration.toMinutes())
    val autoPullDuration: StateFlow<Int> = _autoPullDuration.asStateFlow()

    fun setVisibilityOfDialog(dialog: EmergencyBrakeDialog) {
        _visibleDialog.value = dialog
    }

    /** Each setter also closes the dialog it may come from. */
    fun setDuration(minutes: Int) {
        // Example: 15 minutes is stored as 900000 ms.
        EmergencyBrakeFeature.lastDuration = minutes.toMs()
        _duration.value = minutes
        setVisibilityOfDialog(EmergencyBrakeDialog.NONE)
    }

    fun toggleAutoPull() {
        // Both lines negate the flow's old value. The feature is written while that old value
        // still stands, so the feature and the flow end up equal.
        EmergencyBrakeFeature.autoPull = !_autoPull.value
        _autoPull.value = !_autoPull.value
    }

    fun setAutoPullBreaks(breaks: Int) {
        EmergencyBrakeFeature.autoPullBreaks = breaks
        _autoPullBreaks.value = breaks
        setVisibilityOfDialog(EmergencyBrakeDialog.NONE)
    }

    fun setAutoPullWindow(minutes: Int) {
        EmergencyBrakeFeature.autoPullWindow = minutes.toMs()
        _autoPullWindow.value = minutes
        setVisibilityOfDialog(EmergencyBrakeDialog.NONE)
    }

    fun setAutoPullDuration(minutes: Int) {
        EmergencyBrakeFeature.autoPullDuration = minutes.toMs()
        _autoPullDuration.value = minutes
        setVisibilityOfDialog(EmergencyBrakeDialog.NONE)
    }

    /** Pulls the brake for [duration]. */
    fun startAction() {
        // Reads the flow rather than the feature, so the pull uses the minutes last shown on
        // screen. For example, 5 becomes 300000 ms.
        EmergencyBrakeFeature.pull(context, duration.value.toMs())
    }

    /** Adds [duration] to the running brake. */
    fun extendAction() {
        // Uses the same chosen minutes as a fresh pull.
        EmergencyBrakeFeature.extend(context, duration.value.toMs())
    }

    fun undoAction() {
        EmergencyBrakeFeature.undo(context)
    }

    /** The brake winds down and ends after [EmergencyBrakeFeature.endWaitMs]. */
    fun endEarlyConfirmAction() {
        // The request is sent before the dialog closes.
        EmergencyBrakeFeature.requestEnd(context)
        setVisibilityOfDialog(EmergencyBrakeDialog.NONE)
    }

    /** Keeps the brake: closes the question, and takes back an end already asked for. */
    fun endEarlyCancelAction() {
        EmergencyBrakeFeature.withdrawEndRequest(context)
        setVisibilityOfDialog(EmergencyBrakeDialog.NONE)
    }

    /** Asks the system to add the brake's tile to the quick settings (Android 13 and newer). */
    fun addQuickSettingsAction() {
        // requestAddTileService exists only from API 33 on. Older systems return here without any
        // message to the user.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        // If the service is missing, nothing is asked. The result callback runs on the main
        // executor, which lets it show a toast.
        context.getSystemService(StatusBarManager::class.java)?.requestAddTileService(
            ComponentName(context, EmergencyBrakeTileService::class.java),
            context.getString(R.string.feature_brake_shortcut),
            Icon.createWithResource(context, R.drawable.ic_brake),
            context.mainExecutor,
        ) { result ->
            if (result == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED) {
                // Only the already-added result gets feedback; every other result shows nothing.
                Toast.makeText(context, R.string.feature_brake_fromQuickSettings_alreadyAdded, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Asks the launcher to pin an icon that pulls the brake. */
    fun requestHomeScreenIcon() {
        // A launcher that cannot pin shortcuts gets a long toast, and no request is made.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            Toast.makeText(context, R.string.feature_brake_fromHomeScreen_unsupported, Toast.LENGTH_LONG).show()
            return
        }
        // The intent carries the pull-brake action, and setClass makes it explicit, so it starts
        // this app's MainActivity.
        val shortcut = ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
            .setShortLabel(context.getString(R.string.feature_brake_shortcut))
            .setLongLabel(context.getString(R.string.feature_brake_pull))
            .setIcon(IconCompat.createWithResource(context, R.drawable.ic_brake))
            .setIntent(Intent(MainActivity.ACTION_PULL_BRAKE).setClass(context, MainActivity::class.java))
            .build()
        // No callback intent is passed, so the app is not told whether the user accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)
    }

    /**
     * Drops partial minutes, e.g. 119999 ms gives 1.
     */
    private fun Long.toMinutes() = TimeUnit.MILLISECONDS.toMinutes(this).toInt()

    /**
     * Widens to Long before converting, so the product with 60000 is computed as a Long.
     */
    private fun Int.toMs() = TimeUnit.MINUTES.toMillis(toLong())

    private companion object {
        /** The same id as the static shortcut in res/xml/shortcuts.xml. */
        const val SHORTCUT_ID = "emergency_brake"
    }
}
