package com.dorvorix.digitaldetox.websites

import android.content.Context
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature

/**
 * Website entries, kept in the same lists as apps. A site entry is "site:" followed by a host and
 * an optional path ("site:example.com/news"); it covers the host, its subdomains, and the pages
 * under the path. A collection entry is "collection:" followed by a [WebsiteCollection] id; it
 * covers every site on that collection.
 */
object Websites {
    private const val SITE = "site:"
    private const val COLLECTION = "collection:"

    fun isWebsite(entry: String): Boolean = entry.startsWith(SITE) || entry.startsWith(COLLECTION)

    fun appsOf(entries: Collection<String>): List<String> = entries.filterNot(::isWebsite)

    fun websitesOf(entries: Collection<String>): Set<String> = entries.filterTo(linkedSetOf(), ::isWebsite)

    /** The entry for a typed address such as "www.example.com/news", or null when it is none. */
    fun siteEntry(input: String): String? = WebPage.parse(input)?.let { SITE + it.host.removePrefix("www.") + it.path }

    fun collectionEntry(collection: WebsiteCollection): String = COLLECTION + collection.id

    /** The site a site entry stands for ("example.com/news"), or null for any other entry. */
    fun siteOfEntry(entry: String): String? = entry.takeIf { it.startsWith(SITE) }?.removePrefix(SITE)

    private fun collectionOf(entry: String): WebsiteCollection? =
        entry.takeIf { it.startsWith(COLLECTION) }?.let { WebsiteCollection.byId(it.removePrefix(COLLECTION)) }

    /** Whether the website [entry] covers [page]. */
    fun matches(entry: String, page: WebPage): Boolean {
        collectionOf(entry)?.let { return WebsiteCollections.contains(it, page.host) }
        val site = WebPage.parse(siteOfEntry(entry) ?: return false) ?: return false
        return (page.host == site.host || page.host.endsWith("." + site.host)) &&
            (site.path.isEmpty() || page.path == site.path || page.path.startsWith(site.path + "/"))
    }

    /**
     * The most specific of [entries] that covers [page]: a site over a collection, a longer host
     * or path over a shorter one. Null when none does.
     */
    fun bestMatch(entries: List<String>, page: WebPage): String? =
        entries.filter { isWebsite(it) && matches(it, page) }
            .maxByOrNull { siteOfEntry(it)?.length ?: 0 }

    /**
     * The entry [scope] judges [page] by: its most specific entry covering the page or, where
     * websites not listed count, the page's own entry. Null when only listed websites count and
     * none covers the page, so the browser app decides.
     */
    fun foregroundEntry(scope: SupportsAppExceptionsFeature, page: WebPage): String? =
        bestMatch(websitesOf(scope.appExceptions).toList(), page)
            ?: if (scope.websiteListType == AppExceptionListType.NOT_LIST) SITE + page.host + page.path else null

    /** Whether [scope] covers [site], a site such as a visited domain. */
    fun covers(scope: SupportsAppExceptionsFeature, site: String): Boolean {
        val page = WebPage.parse(site) ?: return false
        return foregroundEntry(scope, page)?.let(scope::appliesTo) ?: false
    }

    /** How an entry is shown: the site itself, or the collection's title. */
    fun displayName(context: Context, entry: String): String =
        collectionOf(entry)?.let { context.getString(it.title) } ?: siteOfEntry(entry) ?: entry
}
