package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoNotDisturbOn
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile

/**
 * The settings section of the do-not-disturb feature: what still gets through is set in the
 * system's settings; its apps and schedule are below the section.
 */
@Composable
fun DoNotDisturbFeatureSettingsSection(model: DoNotDisturbFeatureSettingsViewModel = viewModel()) {
    SettingsGroup {
        SimpleListTile(
            title = stringResource(R.string.feature_doNotDisturb_systemSettings),
            subtitle = stringResource(R.string.feature_doNotDisturb_systemSettings_description),
            leadingIcon = Icons.Default.DoNotDisturbOn,
            showArrow = true,
            onClick = model::openSystemSettings,
        )
    }
}
