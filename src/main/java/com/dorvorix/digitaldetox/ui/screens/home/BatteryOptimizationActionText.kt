/*
 * Renders the home_batteryOptimization_action string resource as one Text; the RowScope receiver
 * allows calls only from row content.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
fun RowScope.BatteryOptimizationActionText() {
    Text(stringResource(R.string.home_batteryOptimization_action))
}
