/*
 * Renders the localized unlock string as a plain Text label, for use only inside a Row.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R

@Composable
internal fun RowScope.PasswordLockGateUnlockLabel() {
    // The text is looked up from resources on each composition, so it follows the current locale.
    Text(stringResource(R.string.feature_commitmentPassword_unlock))
}
