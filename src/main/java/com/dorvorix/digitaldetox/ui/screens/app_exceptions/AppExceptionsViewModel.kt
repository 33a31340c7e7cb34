package com.dorvorix.digitaldetox.ui.screens.app_exceptions

import android.app.Application
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.repository.ApplicationInfoData
import com.dorvorix.digitaldetox.data.repository.ApplicationInfoRepository
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.premium.PremiumManager
import com.dorvorix.digitaldetox.premium.PremiumSheetController
import com.dorvorix.digitaldetox.premium.PremiumSheetTrigger
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.rules.RuleOwners
import com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupTexts
import com.dorvorix.digitaldetox.websites.InstalledBrowsers
import com.dorvorix.digitaldetox.websites.WebsiteCollection
import com.dorvorix.digitaldetox.websites.WebsiteCollections
import com.dorvorix.digitaldetox.websites.Websites
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val POWER_USE_APP_EXCEPTIONS_THRESHOLD = 8

/** Browser names as one list in the user's language, e.g. "Chrome and Firefox". */
fun List<String>.joinedNames(): String = GroupTexts.joinNatural(this)

/**
 * The view model of the apps and websites a feature or rule group covers, whose id the screen
 * passes as "featureId". Every change is stored at once.
 */
@HiltViewModel
class AppExceptionsViewModel @Inject constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {
    val featureId: String = savedStateHandle["featureId"]!!

    private val scope: SupportsAppExceptionsFeature? get() = RuleOwners.appScope(featureId)

    /** Whether the list was once long enough to suggest premium; the suggestion comes only once. */
    private var powerUseNudged by DataStoreProperty(booleanPreferencesKey("premium_nudge_powerUse"), false)

    private var installed: List<ApplicationInfoData> = emptyList()
    private var descriptions: Map<WebsiteCollection, WebsiteCollections.Description> = emptyMap()
    private var browsers = InstalledBrowsers(emptyList(), emptyList())

    /** Sites shown in "your websites": the listed ones and those unticked while the screen shows. */
    private var siteEntries = Websites.websitesOf(scope?.appExceptions.orEmpty())
        .filter { Websites.siteOfEntry(it) != null }

    private val _appListType = MutableStateFlow(scope?.appExceptionListType ?: AppExceptionListType.ONLY_LIST)
    val appListType: StateFlow<AppExceptionListType> = _appListType.asStateFlow()

    private val _websiteListType = MutableStateFlow(scope?.websiteListType ?: AppExceptionListType.ONLY_LIST)
    val websiteListType: StateFlow<AppExceptionListType> = _websiteListType.asStateFlow()

    /** The launchable apps and those listed, listed first; null while loading. */
    private val _apps = MutableStateFlow<List<AppExceptionItem>?>(null)
    val apps: StateFlow<List<AppExceptionItem>?> = _apps.asStateFlow()

    private val _collections = MutableStateFlow<List<CollectionItem>>(emptyList())
    val collections: StateFlow<List<CollectionItem>> = _collections.asStateFlow()

    private val _sites = MutableStateFlow<List<SiteItem>>(emptyList())
    val sites: StateFlow<List<SiteItem>> = _sites.asStateFlow()

    private val _websitesInBrowsers = MutableStateFlow<WebsitesInBrowsers?>(null)
    val websitesInBrowsers: StateFlow<WebsitesInBrowsers?> = _websitesInBrowsers.asStateFlow()

    /** Other groups and features whose list can be copied here. */
    val copySources: List<ExceptionsCopySource> = buildList {
        RuleGroups.all.filter { it.id != featureId }.forEach { add(source(it.id, GroupTexts.name(application, it), it)) }
        FeaturesProvider.featureList.filter { it.id != featureId }.forEach { feature ->
            (feature as? SupportsAppExceptionsFeature)?.let { add(source(feature.id, application.getString(feature.texts.title), it)) }
        }
    }

    init {
        viewModelScope.launch(Dispatchers.IO) {
            installed = ApplicationInfoRepository.getInstalledApps().filter { it.packageName != application.packageName }
            descriptions = WebsiteCollection.entries.associateWith { WebsiteCollections.describe(application, it) }
            browsers = InstalledBrowsers.find(application)
            publish()
        }
    }

    private fun source(id: String, title: String, list: SupportsAppExceptionsFeature): ExceptionsCopySource {
        val websites = Websites.websitesOf(list.appExceptions).size
        return ExceptionsCopySource(id, title, list.appExceptions.size - websites, websites)
    }

    /** Lists or unlists [entry], an app's package or a website entry. */
    fun toggle(entry: String) {
        val list = scope?.appExceptions ?: return
        store(if (entry in list) list - entry else list + entry)
    }

    /** Lists a typed website; false when it is not a web address. */
    fun addSite(input: String): Boolean {
        val entry = Websites.siteEntry(input) ?: return false
        if (entry !in siteEntries) siteEntries = siteEntries + entry
        store(scope?.appExceptions.orEmpty() + entry)
        return true
    }

    /** Switches how the apps ([websites] false) or the websites are read, keeping or clearing their list. */
    fun setListType(websites: Boolean, type: AppExceptionListType, keep: Boolean) {
        val scope = scope ?: return
        if (websites) scope.websiteListType = type else scope.appExceptionListType = type
        store(if (keep) scope.appExceptions else scope.appExceptions.filterTo(mutableSetOf()) { Websites.isWebsite(it) != websites })
    }

    /** Replaces the list, and how it is read, with those of [source]. */
    fun copyFrom(source: ExceptionsCopySource) {
        val from = RuleOwners.appScope(source.featureId) ?: return
        val scope = scope ?: return
        scope.appExceptionListType = from.appExceptionListType
        scope.websiteListType = from.websiteListType
        siteEntries = (siteEntries + Websites.websitesOf(from.appExceptions).filter { Websites.siteOfEntry(it) != null }).distinct()
        store(from.appExceptions)
    }

    private fun store(list: Set<String>) {
        val scope = scope ?: return
        val before = scope.appExceptions.size
        scope.appExceptions = list
        RuleOwners.onChanged(featureId)
        publish()
        // A list growing past the threshold suggests premium once, never to those who have it.
        if (before < POWER_USE_APP_EXCEPTIONS_THRESHOLD && list.size >= POWER_USE_APP_EXCEPTIONS_THRESHOLD && !powerUseNudged) {
            powerUseNudged = true
            viewModelScope.launch {
                if (!PremiumManager.isUnlocked.first()) PremiumSheetController.show(PremiumSheetTrigger.PowerUseNudge)
            }
        }
    }

    private fun publish() {
        val scope = scope ?: return
        val list = scope.appExceptions
        _appListType.value = scope.appExceptionListType
        _websiteListType.value = scope.websiteListType
        _apps.value = installed.filter { it.hasLaunchIntent || it.packageName in list }
            .map { AppExceptionItem(it, it.packageName in list) }
            .sortedByDescending { it.isException }
        _collections.value = WebsiteCollection.entries.map { collection ->
            val description = descriptions[collection]
            CollectionItem(collection, Websites.collectionEntry(collection) in list, description?.sample.orEmpty(), description?.size ?: 0)
        }
        _sites.value = siteEntries.map { SiteItem(it, Websites.displayName(getApplication(), it), it in list) }
        _websitesInBrowsers.value = WebsitesInBrowsers(
            browsers.readable.mapTo(linkedSetOf()) { it.label },
            browsers.unreadable.mapTo(linkedSetOf()) { it.label },
            scope.appExceptionListType,
            scope.websiteListType,
            Websites.websitesOf(list).size,
        )
    }
}
