/*
 * Renders one row of the onboarding app list by index. It reads the row and shows its name,
 * category and check state. It adds an average-usage subtitle when usage data exists, and routes
 * check changes to ToggleAppAction.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.apps.AppSelectionListItem
import com.dorvorix.digitaldetox.util.toHrMinString
import kotlin.time.Duration.Companion.milliseconds

internal class AppListItemContent(
    private val items: List<OnboardingAppRow>,
    private val context: Context,
    private val viewModel: OnboardingViewModel,
    private val hasUsageData: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val row = items[index]
        AppSelectionListItem(
            packageName = row.packageName,
            title = row.appName,
            category = row.appCategory,
            isSensitive = false,
            isChecked = row.checked,
            subtitle = if (hasUsageData.value && row.avgDailyUsageMs > 0) {
                stringResource(
                    R.string.onboarding_apps_avgUsage,
                    row.avgDailyUsageMs.milliseconds.toHrMinString(context),
                )
            } else {
                null
            },
            onCheckedChange = remember(viewModel, row) { ToggleAppAction(viewModel, row) },
        )
    }
}
