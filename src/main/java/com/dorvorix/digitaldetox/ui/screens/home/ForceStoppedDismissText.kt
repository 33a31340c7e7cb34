/*
 * Shows the reliability_forceStopped_dismiss string resource as one Text; the resource comes from
 * the reliability namespace, not the home one.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
fun RowScope.ForceStoppedDismissText() {
    Text(stringResource(R.string.reliability_forceStopped_dismiss))
}
