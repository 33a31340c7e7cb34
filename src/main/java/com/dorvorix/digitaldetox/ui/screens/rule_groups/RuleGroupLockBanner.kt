/*
 * Wraps SettingsLockBannerIfNeeded as a lazy list item for one groupId, so the banner can sit
 * among the screen's other list items.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.SettingsLockBannerIfNeeded

internal class RuleGroupLockBanner(private val groupId: String) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsLockBannerIfNeeded(groupId)
    }
}
