package com.dorvorix.digitaldetox.websites

import android.content.Context
import com.dorvorix.digitaldetox.DetoxDroidApplication
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Reads the website collections bundled as assets and tells whether a host is on one of them.
 *
 * A site is on a collection when it, or one of its parent domains, is on the list, so listing
 * `example.com` also covers `www.example.com` and `m.example.com`.
 *
 * Only hashes of the domains are kept in memory once a list is loaded. [Domains.sample] keeps
 * four of the domains so that a collection can be described.
 */
object WebsiteCollections {

    /** Domains kept per collection only to describe it. */
    private const val SAMPLE_SIZE = 4

    class Domains(
        /** 64-bit FNV-1a digests of every domain, sorted so they can be searched. */
        private val hashes: LongArray,
        val size: Int,
        val sample: List<String>,
    ) {
        fun containsHash(hash: Long): Boolean = hashes.binarySearch(hash) >= 0
    }

    /** What a collection holds, for displaying it. */
    class Description(val size: Int, val sample: List<String>)

    private val loaded = ConcurrentHashMap<WebsiteCollection, Domains>()

    /** The collections being read on IO threads, so one is never read twice at a time. */
    private val loading = ConcurrentHashMap.newKeySet<WebsiteCollection>()

    /** Reads the lists off the main thread. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Checks whether [host] or one of its parent domains is on [collection] using the lists
     * already loaded.
     *
     * A list that is not loaded yet is never read here; it is requested in the background with
     * [prefetch] instead, and this answers false meanwhile.
     *
     * @param host the host name an address bar is showing, e.g. `m.example.com`
     * @return false while the list is still being read, so the page is not treated as listed
     */
    fun contains(collection: WebsiteCollection, host: String): Boolean {
        val domains = loaded[collection]
        if (domains == null) {
            // Repeated misses during loading start no second read, because prefetch skips
            // collections already claimed.
            prefetch(listOf(collection))
            return false
        }

        /**
         * Shorter and shorter suffixes are hashed: for m.example.com, first m.example.com, then
         * example.com, and com alone is never tried. The host is hashed as given, so it only
         * matches when it is lowercase like the list entries.
         */
        var from = 0
        while (!domains.containsHash(hash(host, from))) {
            val dot = host.indexOf('.', from)
            if (dot < 0) return false
            // never try a single label such as a top-level domain on its own
            if (host.indexOf('.', dot + 1) < 0) return false
            from = dot + 1
        }
        return true
    }

    /**
     * Reads [collections] in the background so that a later [contains] answers from memory.
     *
     * A collection already read or still being read is skipped.
     *
     * @param onLoaded runs on the background thread once a collection has been loaded
     */
    fun prefetch(
        collections: Collection<WebsiteCollection>,
        onLoaded: () -> Unit = {},
    ) {
        for (collection in collections) {
            // add is the atomic claim: if another call already added the collection, this one
            // skips it, so only one coroutine reads a list at a time.
            if (loaded.containsKey(collection) || !loading.add(collection)) continue
            scope.launch {
                try {
                    load(DetoxDroidApplication.appContext, collection)
                    onLoaded()
                }
                finally {
                    // The claim is released even when loading throws, so a later prefetch can try
                    // again; onLoaded does not run in that case.
                    loading.remove(collection)
                }
            }
        }
    }

    /**
     * What [collection] holds, taken from the loaded list or an earlier [describe], or null if
     * neither exists yet.
     */
    fun describedOrNull(collection: WebsiteCollection): Description? {
        loaded[collection]?.let { return Description(it.size, it.sample) }
        return described[collection]
    }

    /** What [collection] holds, however large it is. Describes it from the loaded list if there is
     * one, and otherwise reads the file only to count and sample it, without building the list. */
    fun describe(context: Context, collection: WebsiteCollection): Description =
        describedOrNull(collection) ?: described.getOrPut(collection) {
            val sample = ArrayList<String>()
            var size = 0

            // The whole file is read, but only a count and four samples are kept.
            runCatching {
                context.assets.open(collection.asset).bufferedReader().useLines { lines ->
                    for (line in lines) {
                        val domain = domainOf(line) ?: continue
                        size++
                        if (sample.size < SAMPLE_SIZE) sample.add(domain)
                    }
                }
            }.onFailure {
                Timber.e(it, "Could not read the website collection %s", collection.id)
            }

            Description(size, sample)
        }

    private val described = ConcurrentHashMap<WebsiteCollection, Description>()

    fun load(context: Context, collection: WebsiteCollection): Domains =
        loaded.getOrPut(collection) {
            var hashes = LongArray(4096)
            val sample = ArrayList<String>()
            var size = 0

            // A failed read is only logged; the domains read before it are still stored by
            // getOrPut and not read again.
            runCatching {
                context.assets.open(collection.asset).bufferedReader().useLines { lines ->
                    for (line in lines) {
                        val domain = domainOf(line) ?: continue
                        // The array doubles from 4096 entries, and the copy below trims the spare
                        // slots.
                        if (size == hashes.size) {
                            hashes = hashes.copyOf(size * 2)
                        }
                        hashes[size] = hash(domain, 0)
                        if (sample.size < SAMPLE_SIZE) sample.add(domain)
                        size++
                    }
                }
            }
                .onFailure { Timber.e(it, "Could not read the website collection %s", collection.id) }

            val sorted = hashes.copyOf(size)
            // Sorting is what lets containsHash use a binary search.
            sorted.sort()
            Domains(sorted, size, sample)
        }

    /** Extracts the domain from one line of the list, or null for a blank or comment line. */
    private fun domainOf(line: String): String? {
        val untilComment = line.substringBefore('#')
        val lastField = untilComment.trim().substringAfterLast(' ')
        return lastField.lowercase()
            .removePrefix("www.")
            .takeIf { it.isNotEmpty() }
    }

    /** FNV-1a over `text.substring(from)`, hashing the suffix without copying it. */
    private fun hash(text: String, from: Int): Long {
        // These are the offset basis and prime of 64-bit FNV-1a. The basis exceeds Long.MAX_VALUE,
        // so it is written negative, and the multiply wraps. Each UTF-16 char code is mixed in,
        // not bytes.
        var value = -0x340D631B7BDDDCDBL
        for (i in from until text.length) {
            value = (value xor text[i].code.toLong()) * 0x100000001B3L
        }
        return value
    }
}
