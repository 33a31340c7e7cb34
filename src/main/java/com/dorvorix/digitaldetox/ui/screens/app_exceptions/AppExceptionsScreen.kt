package com.dorvorix.digitaldetox.ui.screens.app_exceptions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.PasswordLockGate
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel
import com.dorvorix.digitaldetox.ui.widgets.ChipFlowRow
import com.dorvorix.digitaldetox.ui.widgets.OptionChip
import com.dorvorix.digitaldetox.ui.widgets.SectionHeader
import com.dorvorix.digitaldetox.ui.widgets.apps.AppListTab
import com.dorvorix.digitaldetox.ui.widgets.apps.AppSelectionListItem
import com.dorvorix.digitaldetox.websites.Websites
import dev.olshevski.navigation.reimagined.hilt.hiltViewModel

/** The confirmation texts of a list type switch, for the apps and for the websites. */
private val AppTexts = SwitchListTypeTexts(
    R.string.feature_settings_exceptions_switchListType_title,
    R.string.feature_settings_exceptions_switchListType_toNotList,
    R.string.feature_settings_exceptions_switchListType_toOnlyList,
)
private val WebsiteTexts = SwitchListTypeTexts(
    R.string.feature_settings_exceptions_switchListType_title_websites,
    R.string.feature_settings_exceptions_switchListType_toNotList_websites,
    R.string.feature_settings_exceptions_switchListType_toOnlyList_websites,
)

/**
 * The apps, website collections and websites a feature or rule group ([featureId]) covers, each
 * kind read as "only these" or "all except these".
 */
@Composable
fun AppExceptionsScreen(
    featureId: String,
    viewModel: AppExceptionsViewModel = hiltViewModel(defaultArguments = bundleOf("featureId" to featureId)),
    navViewModel: NavViewModel = NavViewModel.navViewModel(),
) {
    var tab by rememberSaveable { mutableStateOf(AppListTab.APPS) }
    // The list type a switch waits to be confirmed for, and whether it is the websites'.
    var switching by rememberSaveable { mutableStateOf<Pair<Boolean, AppExceptionListType>?>(null) }
    var copying by rememberSaveable { mutableStateOf(false) }
    val apps by viewModel.apps.collectAsState()
    val appListType by viewModel.appListType.collectAsState()
    val websiteListType by viewModel.websiteListType.collectAsState()
    val collections by viewModel.collections.collectAsState()
    val sites by viewModel.sites.collectAsState()
    val browsers by viewModel.websitesInBrowsers.collectAsState()

    PasswordLockGate(featureId) {
        val locked = LocalSettingsLocked.current
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.feature_settings_exceptions)) },
                    navigationIcon = {
                        IconButton(onClick = { navViewModel.navigateBack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.action_back))
                        }
                    },
                    actions = {
                        if (viewModel.copySources.isNotEmpty()) {
                            IconButton(onClick = { copying = true }, enabled = !locked) {
                                Icon(Icons.Filled.ContentCopy, stringResource(R.string.feature_settings_exceptions_copyFrom))
                            }
                        }
                    },
                )
            },
        ) { padding ->
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                item {
                    PrimaryTabRow(selectedTabIndex = tab.ordinal) {
                        AppListTab.entries.forEach {
                            Tab(selected = tab == it, onClick = { tab = it }, text = { Text(stringResource(it.labelRes)) })
                        }
                    }
                }
                val websites = tab == AppListTab.WEBSITES
                val listType = if (websites) websiteListType else appListType
                item {
                    // The list keeps or loses its entries, as the user confirms.
                    ListTypeChips(websites, listType, !locked) { type -> if (type != listType) switching = websites to type }
                }
                if (websites) websiteItems(viewModel, browsers, collections, sites, !locked)
                else appItems(viewModel, apps, appListType, !locked)
            }
        }
        switching?.let { (websites, type) ->
            val texts = if (websites) WebsiteTexts else AppTexts
            AlertDialog(
                onDismissRequest = { switching = null },
                title = { Text(stringResource(texts.title)) },
                text = { Text(stringResource(if (type == AppExceptionListType.NOT_LIST) texts.toNotList else texts.toOnlyList)) },
                confirmButton = {
                    TextButton(onClick = { viewModel.setListType(websites, type, keep = true); switching = null }) {
                        Text(stringResource(R.string.feature_settings_exceptions_switchListType_keep))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { viewModel.setListType(websites, type, keep = false); switching = null }) {
                        Text(stringResource(R.string.feature_settings_exceptions_switchListType_clear))
                    }
                },
            )
        }
        if (copying) {
            AlertDialog(
                onDismissRequest = { copying = false },
                title = { Text(stringResource(R.string.feature_settings_exceptions_copyFrom_dialogTitle)) },
                text = {
                    LazyColumn {
                        item { Text(stringResource(R.string.feature_settings_exceptions_copyFrom_dialogHint)) }
                        items(viewModel.copySources) { source ->
                            ListItem(
                                headlineContent = { Text(source.title) },
                                supportingContent = {
                                    Text(
                                        if (source.websiteCount > 0) stringResource(
                                            R.string.feature_settings_exceptions_copyFrom_appAndWebsiteCount,
                                            source.appCount,
                                            source.websiteCount,
                                        ) else stringResource(R.string.feature_settings_exceptions_copyFrom_appCount, source.appCount),
                                    )
                                },
                                modifier = Modifier.clickable {
                                    viewModel.copyFrom(source)
                                    copying = false
                                },
                            )
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { copying = false }) { Text(stringResource(R.string.action_cancel)) }
                },
            )
        }
    }
}

@Composable
private fun ListTypeChips(
    websites: Boolean,
    listType: AppExceptionListType,
    enabled: Boolean,
    onChoose: (AppExceptionListType) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        SectionHeader(stringResource(R.string.feature_settings_exceptions_listType))
        ChipFlowRow {
            OptionChip(
                stringResource(
                    if (websites) R.string.feature_settings_exceptions_listType_onlyList_websites
                    else R.string.feature_settings_exceptions_listType_onlyList,
                ),
                listType == AppExceptionListType.ONLY_LIST,
                enabled,
            ) { onChoose(AppExceptionListType.ONLY_LIST) }
            OptionChip(
                stringResource(
                    if (websites) R.string.feature_settings_exceptions_listType_notList_websites
                    else R.string.feature_settings_exceptions_listType_notList,
                ),
                listType == AppExceptionListType.NOT_LIST,
                enabled,
            ) { onChoose(AppExceptionListType.NOT_LIST) }
        }
    }
}

/** The apps: how many are listed, then every app with its check. */
private fun LazyListScope.appItems(
    viewModel: AppExceptionsViewModel,
    apps: List<AppExceptionItem>?,
    listType: AppExceptionListType,
    enabled: Boolean,
) {
    item {
        val count = apps?.count { it.isException } ?: 0
        Text(
            pluralStringResource(
                if (listType == AppExceptionListType.NOT_LIST) R.plurals.feature_settings_exceptions_notListed
                else R.plurals.feature_settings_exceptions_onlyListed,
                count,
                count,
            ),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        // Null while the installed apps load.
        if (apps == null) CircularProgressIndicator(modifier = Modifier.padding(24.dp))
    }
    items(apps.orEmpty(), key = { it.appInfo.packageName }) { item ->
        AppSelectionListItem(
            packageName = item.appInfo.packageName,
            title = item.appInfo.appName,
            category = item.appInfo.appCategory,
            isSensitive = item.appInfo.isSystemApp,
            isChecked = item.isException,
            onCheckedChange = if (enabled) { { viewModel.toggle(item.appInfo.packageName) } } else null,
        )
    }
}

/** The websites: browser coverage, the collections, then the user's own sites and the field to add one. */
private fun LazyListScope.websiteItems(
    viewModel: AppExceptionsViewModel,
    browsers: WebsitesInBrowsers?,
    collections: List<CollectionItem>,
    sites: List<SiteItem>,
    enabled: Boolean,
) {
    browsers?.let { item { BrowserCoverage(it) } }
    item { SectionHeader(stringResource(R.string.websites_section_collections)) }
    items(collections, key = { it.collection.id }) { item ->
        CheckRow(
            title = stringResource(item.collection.title),
            subtitle = listOfNotNull(
                stringResource(R.string.websites_collection_size, item.size),
                item.sample.takeIf { it.isNotEmpty() }?.let { stringResource(R.string.websites_collection_sample, it.joinToString()) },
            ).joinToString(" · "),
            checked = item.checked,
            enabled = enabled,
        ) { viewModel.toggle(Websites.collectionEntry(item.collection)) }
    }
    item { SectionHeader(stringResource(R.string.websites_section_yours)) }
    if (sites.isEmpty()) {
        item {
            Text(
                stringResource(R.string.websites_section_yours_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
    items(sites, key = { it.entry }) { site -> CheckRow(site.name, null, site.checked, enabled) { viewModel.toggle(site.entry) } }
    item { AddSiteField(viewModel::addSite, Modifier.padding(horizontal = 16.dp), enabled) }
}

@Composable
private fun CheckRow(title: String, subtitle: String?, checked: Boolean, enabled: Boolean, onToggle: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = subtitle?.let { { Text(it) } },
        trailingContent = { Checkbox(checked = checked, onCheckedChange = null, enabled = enabled) },
        modifier = Modifier.toggleable(value = checked, enabled = enabled, role = Role.Checkbox) { onToggle() },
    )
}

/** Which browsers the website list reaches, and which cannot be read at all. */
@Composable
private fun BrowserCoverage(browsers: WebsitesInBrowsers) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        if (browsers.readable.isEmpty()) {
            Text(stringResource(R.string.websites_browsers_none), style = MaterialTheme.typography.bodyMedium)
        } else {
            val reach = when {
                browsers.websiteListType == AppExceptionListType.ONLY_LIST -> R.string.appList_browser_websites_only
                browsers.websiteCount == 0 -> R.string.appList_browser_websites_all
                else -> R.string.appList_browser_websites_allExcept
            }
            Text(
                pluralStringResource(R.plurals.websites_coveredBrowsers, browsers.readable.size, browsers.readable.size) +
                    ": " + stringResource(reach),
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                stringResource(R.string.websites_browsers_readable) + ": " + browsers.readable.toList().joinedNames(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (browsers.unreadable.isNotEmpty()) {
            Text(
                stringResource(R.string.websites_browsers_unreadable) + ": " + browsers.unreadable.toList().joinedNames(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** A field to add a website by its address; [onAdd] answers false when the input is not one. */
@Composable
internal fun AddSiteField(onAdd: (String) -> Boolean, modifier: Modifier = Modifier, enabled: Boolean = true) {
    var input by rememberSaveable { mutableStateOf("") }
    var invalid by rememberSaveable { mutableStateOf(false) }
    val add = {
        invalid = !onAdd(input)
        if (!invalid) input = ""
    }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = input,
            onValueChange = { input = it; invalid = false },
            label = { Text(stringResource(R.string.websites_add_label)) },
            placeholder = { Text(stringResource(R.string.websites_add_placeholder)) },
            isError = invalid,
            supportingText = if (invalid) { { Text(stringResource(R.string.websites_add_invalid)) } } else null,
            singleLine = true,
            enabled = enabled,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { add() }),
            modifier = Modifier.weight(1f),
        )
        TextButton(onClick = add, enabled = enabled && input.isNotBlank()) { Text(stringResource(R.string.websites_add_action)) }
    }
}
