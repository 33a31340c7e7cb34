package com.dorvorix.digitaldetox.system_integration

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.service.quicksettings.TileService
import android.view.accessibility.AccessibilityEvent
import com.dorvorix.digitaldetox.feature_types.Feature
import com.dorvorix.digitaldetox.features.PauseButtonFeature
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Temporary, until issues 5 and 12: what rules/ and features/ call of the service, the tile and
// the screen-time surfaces. Delete each piece when the real one comes into the build.

enum class DetoxDroidState { Active, Paused, Inactive }

class DetoxDroidAccessibilityService : AccessibilityService() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        updateState()
    }

    override fun onDestroy() {
        instance = null
        updateState()
        super.onDestroy()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {}
    override fun onInterrupt() {}
    fun reevaluateForeground() {}
    fun updateForegroundNotification() {}
    fun foregroundFor(feature: Feature): String = ""

    companion object {
        @Volatile
        var instance: DetoxDroidAccessibilityService? = null
            private set
        private val _state = MutableStateFlow(DetoxDroidState.Inactive)
        val state: StateFlow<DetoxDroidState> = _state

        fun updateState(): DetoxDroidState = when {
            instance == null -> DetoxDroidState.Inactive
            PauseButtonFeature.isPausing -> DetoxDroidState.Paused
            else -> DetoxDroidState.Active
        }.also { _state.value = it }
    }
}

class EmergencyBrakeTileService : TileService()

object ScreenTimeSurfaces {
    fun invalidate(context: Context) {}
    fun requestRefresh(context: Context) {}
}
