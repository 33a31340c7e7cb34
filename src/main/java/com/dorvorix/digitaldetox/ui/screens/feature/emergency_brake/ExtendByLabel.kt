package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

/** Label of the extend button, naming the duration the brake is extended by. */
@Composable
internal fun RowScope.ExtendByLabel(durationText: String) =
    Text(stringResource(R.string.feature_brake_extendBy, durationText))
