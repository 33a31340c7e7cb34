/*
 * Renders the reliability_forceStopped_howTo string resource as a single Text, usable only inside
 * a RowScope such as row content.
 */
package com.dorvorix.digitaldetox.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
fun RowScope.ForceStoppedHowToText() {
    Text(stringResource(R.string.reliability_forceStopped_howTo))
}
