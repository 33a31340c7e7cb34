/*
 * Top-level button label that draws one string resource through a RowScope receiver. @JvmField
 * makes Java see it as a static field rather than a getter.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@JvmField
internal val tamperWarningButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(
            id = R.string.feature_commitmentPassword_tamper_overlay_action_backHome,
        ),
    )
}
