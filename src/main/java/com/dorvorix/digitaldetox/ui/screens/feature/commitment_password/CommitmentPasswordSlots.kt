/*
 * Groups ready-made composable lambdas for text labels and icons, kept as properties so a caller
 * can pass the same instance into a slot parameter instead of writing a new lambda at each call
 * site. Labels take a RowScope receiver, which matches the content slot of Material 3 buttons. The
 * hint takes ColumnScope so its texts stack, and icons take no receiver. Nothing holds state: each
 * lambda only reads string resources and the theme when composed.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/**
 * Each lambda is created once, when the object is first accessed, and is then shared by every
 * caller.
 */
object CommitmentPasswordSlots {
    /**
     * Draws a bodyMedium title, then a bodySmall subtitle 4 dp below it, both placed in the
     * caller's Column.
     */
    internal val deviceOwnerHint: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.feature_commitmentPassword_deviceOwner_hint_title),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            text = stringResource(R.string.feature_commitmentPassword_deviceOwner_hint_subtitle),
            modifier = Modifier.padding(top = 4.dp),
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * Text comes from the app's own resources, so it follows the app's translations rather than
     * the system's.
     */
    internal val selectAllLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.feature_commitmentPassword_selectAll),
        )
    }

    /**
     * Uses the platform's android.R.string.cancel, so the text is localized by the system.
     * otherCancelLabel shows identical text.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(android.R.string.cancel),
        )
    }

    internal val walkthroughProceedLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.feature_commitmentPassword_walkthrough_proceed),
        )
    }

    /**
     * Like cancelLabel, this reads a platform string (android.R.string.ok), so the system
     * localizes it.
     */
    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(android.R.string.ok),
        )
    }

    /**
     * contentDescription is null, so accessibility services skip the icon and its meaning must
     * come from nearby text.
     */
    internal val warningIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null,
        )
    }

    /**
     * Same null-description pattern as warningIcon, with only the vector changed.
     */
    internal val lockIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
        )
    }

    internal val infoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
        )
    }

    /**
     * This is a separate property from cancelLabel, so the two are distinct lambda instances
     * despite drawing the same text.
     */
    internal val otherCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(android.R.string.cancel),
        )
    }

    internal val keyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Key,
            contentDescription = null,
        )
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
        )
    }
}
