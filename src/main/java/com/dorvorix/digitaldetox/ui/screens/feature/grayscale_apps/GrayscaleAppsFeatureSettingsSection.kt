/*
 * Lists the grayscale switches. When the secure-settings permission check fails, a warning card
 * comes first, and tapping it opens the setup route with the GRAYSCALE goal. Each switch reads its
 * state from the view model's flow. The switch itself and a tap on the row both call the same
 * setter, the row passing the negated value. The Extra Dim row is composed, and its flow
 * collected, only on Android 12 and newer.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps

import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrightnessLow
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavigationRoutes
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupGoal
import com.dorvorix.digitaldetox.ui.widgets.IconCard
import com.dorvorix.digitaldetox.ui.widgets.SettingsGroup
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile
import com.dorvorix.digitaldetox.util.hasWriteSecureSettings

/**
 * The settings section of the grayscale feature: what turns the screen gray. Without the
 * permission to change secure settings nothing can, and a card leads to its setup.
 */
@Composable
fun GrayscaleAppsFeatureSettingsSection(
    model: GrayscaleAppsFeatureSettingsViewModel = viewModel(),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    // Checked on every composition, so the card is gone on the first recomposition after the
    // permission is granted.
    if (!hasWriteSecureSettings(LocalContext.current)) {
        IconCard(
            icon = Icons.Default.Warning,
            modifier = Modifier.clickable {
                navViewModel.openRoute(NavigationRoutes.ShizukuSetup(ShizukuSetupGoal.GRAYSCALE))
            },
        ) {
            Text(stringResource(R.string.feature_grayscale_noEffects_noPermission))
        }
    }
    SettingsGroup {
        // The row's click handler negates this collected value. The switch instead passes the new
        // value it reports.
        val systemGrayscale = model.systemGrayscale.collectAsState().value
        SimpleListTile(
            title = stringResource(R.string.feature_grayscale_systemGrayscale),
            subtitle = stringResource(R.string.feature_grayscale_systemGrayscale_description),
            leadingIcon = Icons.Default.Contrast,
            checked = systemGrayscale,
            onCheckedChange = model::setSystemGrayscale,
            onClick = { model.setSystemGrayscale(!systemGrayscale) },
        )
        // Extra Dim exists from Android 12 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // collectAsState is called only inside this branch, so on older versions the flow is
            // never collected. The SDK check is fixed for a device, so the order of composable
            // calls stays stable.
            val extraDim = model.extraDim.collectAsState().value
            SimpleListTile(
                title = stringResource(R.string.feature_grayscale_extraDim),
                subtitle = stringResource(R.string.feature_grayscale_extraDim_description),
                leadingIcon = Icons.Default.BrightnessLow,
                checked = extraDim,
                onCheckedChange = model::setExtraDim,
                onClick = { model.setExtraDim(!extraDim) },
            )
        }
    }
}
