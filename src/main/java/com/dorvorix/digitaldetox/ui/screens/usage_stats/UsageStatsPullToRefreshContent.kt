/*
 * Builds the scrollable body of the usage statistics screen as one lazy list: a header, optional
 * notices, trends, a tab bar, the content for the selected tab, and a footer. All data arrives as
 * parameters. The tab, sort, picker and selection holders are MutableState objects owned by the
 * caller and passed down to the items that use them. Which rows appear is decided during
 * composition from listTab.value and fields of state, so a change to either rebuilds the row set.
 * When the apps tab has no top apps, an empty-state row checks usage access and offers buttons
 * toward the system settings.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.ui.widgets.apps.AppListTab
import com.dorvorix.digitaldetox.util.RestrictedSettingsUtil
import com.dorvorix.digitaldetox.util.UsageAccessUtil
import com.dorvorix.digitaldetox.util.observeAsState

@Composable
internal fun BoxScope.UsageStatsPullToRefreshContent(
    contentPadding: PaddingValues,
    state: UsageStatsUiState,
    isPremiumUnlocked: State<Boolean>,
    viewModel: UsageStatsViewModel,
    context: Context,
    listTab: MutableState<AppListTab>,
    sortedWebsites: List<AppUsageStat>,
    sortedApps: List<AppUsageStat>,
    showCustomPicker: MutableState<Boolean>,
    sortExpanded: MutableState<Boolean>,
    sortMode: MutableState<TopAppsSort>,
    selectedApp: MutableState<AppUsageStat?>,
) {
    // The caller's contentPadding is applied as outer padding around the whole list, while the
    // fixed 12 by 8 dp contentPadding insets the items inside the scrolling area, with 10 dp
    // between consecutive rows.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            UsageStatsHeader(state, viewModel, isPremiumUnlocked, showCustomPicker)
        }
        if (state.isSelfMeasured) {
            // SelfMeasuredNoticeItem(context) yields something that is then invoked with the item
            // scope, so the notice renders inside this row; the row exists only while state
            // reports the data as self-measured.
            item { SelfMeasuredNoticeItem(context)(this) }
        }
        // Shown only when fewer than 30 days of history are available: a value of 7 adds the
        // notice, while 30 or more leaves it out.
        if (state.availableHistoryDays < 30) {
            item { LimitedHistoryNotice() }
        }
        item {
            UsageStatsTrendsItem(state, viewModel)(this)
        }
        item {
            UsageStatsTabBar(listTab, sortExpanded, sortMode)
        }
        if (listTab.value == AppListTab.WEBSITES) {
            // On the websites tab the card row is always added, even when sortedWebsites is empty.
            item { WebsiteUsageCardItem(state, sortedWebsites, viewModel, selectedApp).run { invoke() } }
        }
        if (listTab.value == AppListTab.APPS) {
            // For the apps tab this check and the one below are complementary, so exactly one of
            // the top-apps row and the empty-state row is added.
            if (state.topApps.isNotEmpty()) {
                item {
                    TopAppsItem(state, sortedApps, selectedApp, sortMode).run { invoke() }
                }
            }
        }
        if (listTab.value == AppListTab.APPS) {
            if (state.topApps.isEmpty()) {
                item {
                    // The access check runs again on each lifecycle event, so returning from the
                    // settings screen after granting access refreshes the message.
                    val lifecycleEvent by LocalLifecycleOwner.current.lifecycle.observeAsState()
                    // Between lifecycle events the cached result is reused, so recompositions
                    // caused by other state do not query access again.
                    val hasUsageAccess = remember(lifecycleEvent) {
                        UsageAccessUtil.hasUsageAccess(context)
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // An empty list with access granted means there is simply no data; without
                        // access the text asks for it instead.
                        Text(
                            text = stringResource(
                                if (hasUsageAccess) R.string.usageStats_noData
                                else R.string.usageStats_usageAccessRequired
                            ),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        if (!hasUsageAccess) {
                            Spacer(Modifier.height(8.dp))
                            // The grant button and the hints below it appear only while access is
                            // missing, so they disappear once a lifecycle event finds access
                            // granted.
                            OutlinedButton(
                                onClick = OpenUsageAccessAction(context),
                            ) {
                                Text(stringResource(R.string.onboarding_usageAccess_grant))
                            }
                            // Restricted settings may prevent granting special access until allowed in the app info
                            if (RestrictedSettingsUtil.mayBlockSpecialAccess(context)) {
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    text = stringResource(
                                        R.string.usageStats_usageAccess_restrictedSettingsHint
                                    ),
                                    style = MaterialTheme.typography.bodySmall,
                                    textAlign = TextAlign.Center,
                                )
                                // This second button sits inside the restricted-settings check, so
                                // it appears only when that check reports that special access may
                                // be blocked.
                                OutlinedButton(
                                    onClick = OpenAppInfoAction(context),
                                ) {
                                    Text(stringResource(R.string.action_openAppInfo))
                                }
                            }
                        }
                    }
                }
            }
        }
        // The footer is added after every tab's content, so it is always the last row.
        item { UsageStatsFooter() }
    }
}
