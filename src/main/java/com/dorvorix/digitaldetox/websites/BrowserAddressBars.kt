package com.dorvorix.digitaldetox.websites

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.view.accessibility.AccessibilityNodeInfo
import com.dorvorix.digitaldetox.R
import java.util.concurrent.ConcurrentHashMap
import org.xmlpull.v1.XmlPullParser
import timber.log.Timber

/**
 * Finding a browser's address bar by resource id.
 *
 * The ids live in [R.xml.browser_address_bars], keyed by package. For a package the table does
 * not list, but which Android says can open a web link, the package's resources are probed once
 * for known address-bar ids.
 */
object BrowserAddressBars {

    /** The ids from the table, read once. */
    @Volatile
    private var table: Map<String, List<String>>? = null

    /** The result of each probe made so far, empty when it found nothing. */
    private val probed = ConcurrentHashMap<String, List<String>>()

    /**
     * The ids of [packageName]'s address bar, or null when none are known.
     *
     * The table first, and only then the probe, whose result is cached.
     */
    fun idsFor(context: Context, packageName: String): List<String>? {
        // The table is read on first use and kept. A table that could not be read is kept as empty
        // and is not read again. Two threads racing here each build the same map.
        val known = table ?: load(context).also { table = it }
        // An empty probe result is cached too, so a package with nothing found is probed only
        // once. takeIf then turns that empty list into null.
        return known[packageName] ?: probed.getOrPut(packageName) {
            probe(context, packageName).orEmpty()
        }.takeIf { it.isNotEmpty() }
    }

    /**
     * The ids of [packageName]'s address bar, read from its resources, or null when it opens no web
     * links or declares none of the known ids. Any failure counts as nothing found.
     */
    private fun probe(context: Context, packageName: String): List<String>? {
        // This app is never treated as a browser.
        if (packageName == context.packageName) return null

        val manager = context.packageManager

        // Only packages that can open a web link are probed.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"))
            .setPackage(packageName)
        // Any failure of the query counts as no route, so the package is not probed.
        val routes = runCatching {
            manager.queryIntentActivities(link, PackageManager.MATCH_ALL)
        }.getOrNull().orEmpty()
        if (routes.isEmpty()) return null

        val resources = runCatching { manager.getResourcesForApplication(packageName) }
            .getOrNull() ?: return null

        // The order matters: a package declaring both ids gets only the url_bar one.
        return when {
            resources.declares(packageName, "url_bar") ->
                listOf("$packageName:id/url_bar")

            // The second entry has no package, so find looks for it by walking the tree rather
            // than by view id.
            resources.declares(packageName, "mozac_browser_toolbar_url_view") ->
                listOf(
                    "$packageName:id/mozac_browser_toolbar_url_view",
                    "ADDRESSBAR_URL_BOX",
                )

            else -> null
        }
    }

    /**
     * getIdentifier returns 0 when the package has no id resource of that name.
     */
    private fun Resources.declares(packageName: String, name: String): Boolean =
        getIdentifier(name, "id", packageName) != 0

    /**
     * Every browser the table knows, and the ids of its address bar.
     *
     * Never throws: a table that cannot be read is logged and read as empty.
     */
    private fun load(context: Context): Map<String, List<String>> = runCatching {
        val browsers = linkedMapOf<String, MutableList<String>>()

        val document = context.resources.getXml(R.xml.browser_address_bars)
        var current: String? = null
        while (document.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags matter. The current browser stays set until the next browser tag.
            if (document.eventType != XmlPullParser.START_TAG) continue
            when (document.name) {
                "browser" -> current = document.getAttributeValue(null, "package")
                "addressBar" -> {
                    // An addressBar outside any browser, or without an id, is skipped.
                    val pkg = current ?: continue
                    val id = document.getAttributeValue(null, "id") ?: continue
                    // A bare "id/..." is qualified with the browser's package.
                    browsers.getOrPut(pkg) { mutableListOf() }
                        .add(if (id.startsWith("id/")) "$pkg:$id" else id)
                }
            }
        }
        document.close()
        browsers
    }.onFailure { Timber.e(it, "Could not read the browser table") }.getOrDefault(emptyMap())

    /**
     * The first of [ids] present under [root], or null when [root] is not [browser].
     */
    fun find(root: AccessibilityNodeInfo, browser: String, ids: List<String>): AccessibilityNodeInfo? {
        // Only the browser's own window is searched.
        if (root.packageName?.toString() != browser) return null

        // The ids are tried in order, and the first one found wins.
        return ids.firstNotNullOfOrNull { find(root, it) }
    }

    /**
     * What [bar] is showing.
     *
     * A focused bar is being edited, and a bar showing its hint shows no page.
     */
    fun read(bar: AccessibilityNodeInfo): AddressBarReading = when {
        // Focus is checked before the hint, so a focused bar showing its hint still reads as
        // Editing.
        bar.isFocused -> AddressBarReading.Editing
        bar.isShowingHintText -> AddressBarReading.Shown(null)
        // The text when there is any, otherwise the content description.
        else -> {
            val text = bar.text
            AddressBarReading.Shown(
                if (!text.isNullOrBlank()) WebPage.parse(text)
                else WebPage.parseDescription(bar.contentDescription),
            )
        }
    }

    /** How many nodes [walkFor] looks at before giving up. */
    private const val MAX_WALKED_NODES = 400

    private fun find(root: AccessibilityNodeInfo, id: String): AccessibilityNodeInfo? {
        if (":id/" in id) {
            // Only a qualified "pkg:id/name" reaches this lookup. A failing lookup counts as no
            // match.
            val hits = runCatching { root.findAccessibilityNodeInfosByViewId(id) }
                .getOrNull().orEmpty()
            // Only the first match is kept; the rest are released.
            hits.drop(1).forEach { it.recycle() }
            return hits.firstOrNull()
        }

        // An id without a package is searched for by walking the tree.
        return walkFor(root, id)
    }

    /**
     * The first descendant of [root] tagged [tag], breadth-first, looking at no more than
     * [MAX_WALKED_NODES] nodes.
     */
    private fun walkFor(root: AccessibilityNodeInfo, tag: String): AccessibilityNodeInfo? {
        val queue = ArrayDeque<AccessibilityNodeInfo>()
        // The root itself is never compared, only its descendants.
        for (i in 0 until root.childCount) {
            root.getChild(i)?.let { queue.add(it) }
        }

        // Take stops after MAX_WALKED_NODES nodes. Whatever is still queued then is recycled
        // below. The matched node is not recycled, and the caller gets it.
        val match = generateSequence { queue.removeFirstOrNull() }
            .take(MAX_WALKED_NODES)
            .firstOrNull { node ->
                (node.viewIdResourceName == tag).also { found ->
                    if (!found) {
                        for (i in 0 until node.childCount) {
                            node.getChild(i)?.let { queue.add(it) }
                        }
                        // The children are queued before the node is recycled.
                        node.recycle()
                    }
                }
            }

        // Release what was queued but never looked at.
        queue.forEach { it.recycle() }
        return match
    }
}
