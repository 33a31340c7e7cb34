package com.dorvorix.digitaldetox.system_integration

import android.content.Context
import android.view.accessibility.AccessibilityNodeInfo
import com.dorvorix.digitaldetox.R
import org.xmlpull.v1.XmlPullParser
import timber.log.Timber

/**
 * The view ids of the scroll surfaces that show short videos, per app, as read from
 * res/xml/scroll_surfaces.xml.
 *
 * Ids written as "id/..." are qualified with the package of their app.
 */
object ScrollSurfaces {

    /** How many ancestors of a node without an id are checked against the table. */
    private const val MAX_CLIMB = 4

    /** How many climb results are remembered. */
    private const val REMEMBERED_CLIMBS = 32

    @Volatile
    private var table: Map<String, Set<String>>? = null

    /**
     * Access order plus this override keeps only the 32 most recently used climb results.
     */
    private val climbed = object : LinkedHashMap<String, String?>(REMEMBERED_CLIMBS, .75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String?>?) =
            size > REMEMBERED_CLIMBS
    }

    /**
     * The view id of the source node. When it has none and [climb] is set, the id of the nearest
     * ancestor that the table lists for [packageName] is returned instead, or null when there is
     * none. Climb results are remembered per package and node.
     */
    fun surfaceOf(
        context: Context,
        packageName: String?,
        source: AccessibilityNodeInfo,
        climb: Boolean,
    ): String? = source.viewIdResourceName ?: run {
        if (!climb || packageName == null) return null
        val surfaces = tableOf(context)[packageName] ?: return null
        val key = "$packageName|${source.hashCode()}"
        // A remembered miss is stored as null, so presence is checked separately from the value.
        // Reading it also marks the entry as recently used.
        if (key in climbed) return climbed[key]
        climbFrom(source, surfaces).also { climbed[key] = it }
    }

    private fun climbFrom(source: AccessibilityNodeInfo, known: Set<String>): String? {
        // A failing parent lookup counts as no ancestor.
        var node = runCatching { source.parent }.getOrNull()
        repeat(MAX_CLIMB) {
            val ancestor = node ?: return null
            val id = ancestor.viewIdResourceName
            if (id != null && id in known) {
                // Each fetched ancestor is recycled here. The source node is left to the caller.
                ancestor.recycle()
                return id
            }
            node = runCatching { ancestor.parent }.getOrNull()
            ancestor.recycle()
        }
        // After four steps the last fetched parent was never checked, but it still needs
        // recycling.
        node?.recycle()
        return null
    }

    fun isShortVideoPager(context: Context, packageName: String, surfaceId: String?): Boolean =
        surfaceId != null && surfaceId in tableOf(context)[packageName].orEmpty()

    private fun tableOf(context: Context): Map<String, Set<String>> = table
        ?: load(context).also { table = it }

    /**
     * Any read failure yields an empty table. That table is cached, so nothing matches afterwards.
     */
    private fun load(context: Context): Map<String, Set<String>> = runCatching {
        val result = HashMap<String, MutableSet<String>>()
        context.resources.getXml(R.xml.scroll_surfaces).let { parser ->
            var app: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "app" -> app = parser.getAttributeValue(null, "package")
                    "shortVideos" -> {
                        // Entries outside an app element are skipped.
                        val pkg = app ?: continue
                        val id = parser.getAttributeValue(null, "id") ?: continue
                        // For example, package "com.example" and "id/pager" give
                        // "com.example:id/pager", the form view id names take.
                        val qualified = if (id.startsWith("id/")) "$pkg:$id" else id
                        result.getOrPut(pkg) { HashSet() }.add(qualified)
                    }
                }
            }
            parser.close()
        }
        result
    }.getOrElse {
        Timber.e(it, "Could not read the scroll surfaces")
        emptyMap()
    }
}
