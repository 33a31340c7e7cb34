package com.dorvorix.digitaldetox.ui.screens.feature

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.SimpleListTile

/** A tile that asks the system to add a feature's tile to the quick settings, through [onClick]. */
@Composable
fun AddQuickSettingsTile(@StringRes descriptionRes: Int, onClick: () -> Unit) = SimpleListTile(
    title = stringResource(R.string.feature_pause_fromQuickSettings),
    subtitle = stringResource(descriptionRes),
    leadingIcon = Icons.Default.ToggleOn,
    showArrow = true,
    onClick = onClick,
)
