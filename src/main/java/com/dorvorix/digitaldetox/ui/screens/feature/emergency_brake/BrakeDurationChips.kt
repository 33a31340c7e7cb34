package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.ui.widgets.OptionChip
import com.dorvorix.digitaldetox.util.formatDurationMsCompact
import java.util.concurrent.TimeUnit

/**
 * The Emergency Brake's preset duration chip row plus an "other" chip that opens the custom
 * duration dialog. Chips are enabled while the brake is usable or running.
 */
@Composable
internal fun BrakeDurationChips(
    usable: Boolean,
    brake: BrakeState,
    customDuration: Boolean,
    durationText: String,
    viewModel: EmergencyBrakeFeatureSettingsViewModel,
    context: Context,
    duration: Int,
) {
    // A running brake keeps the chips enabled even when not otherwise usable.
    val interactive = usable || brake.braking
    // A preset is selected only when it equals the duration, so a custom duration leaves none
    // selected.
    for (minutes in EmergencyBrakeFeature.durationsInMinutes) {
        // Presets are in minutes and converted to milliseconds for formatting, e.g. 30 becomes
        // 1,800,000.
        val label = formatDurationMsCompact(context, TimeUnit.MINUTES.toMillis(minutes.toLong()))
        OptionChip(
            label, selected = minutes == duration,
            enabled = interactive,
        ) { viewModel.setDuration(minutes) }
    }
    // The "other" chip shows the custom duration when one is set.
    val customDurationLabel = if (customDuration) durationText
    else stringResource(R.string.feature_brake_duration_other)
    // Tapping this chip opens the picker instead of setting a duration.
    OptionChip(
        customDurationLabel, selected = customDuration,
        enabled = interactive,
    ) { viewModel.setVisibilityOfDialog(EmergencyBrakeDialog.DURATION) }
}
