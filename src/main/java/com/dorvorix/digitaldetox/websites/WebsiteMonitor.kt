package com.dorvorix.digitaldetox.websites

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Watches the foreground browser's address bar and reports the current [WebPage], reading it when
 * the browser comes to the foreground and again shortly after its content changes.
 */
class WebsiteMonitor(
    private val addressBarIds: (String) -> List<String>?,
    private val readRoot: () -> AccessibilityNodeInfo?,
    // Runs after a read changed `page`, or after the read scheduled by a recheck.
    private val onPageChanged: () -> Unit,
) {
    /**
     * Reads are posted to the main looper, so the flags below are only touched from the main
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // The cached handle on the browser's address bar; `null` until the bar is found and again
    // whenever it's stale.
    private var addressBar: AccessibilityNodeInfo? = null

    // The pending address bar read.
    private val readRunnable = Runnable {
        // Cleared before reading because the backoff branch in readAgain may post this runnable
        // again and set it back.
        readPending = false
        readAgain()
    }

    private var readPending = false

    // Set by recheck: the next read reports the page even when it hasn't changed.
    private var reportUnchanged = false

    // When the last lookup found no address bar — the start of the miss-backoff window; 0 otherwise.
    private var lastMissAtMs = 0L

    /**
     * The installed package of a browser the user watches, the one the URL read targets. `null`
     * while no watched browser is in front.
     */
    var browserPackage: String? = null
        private set

    var page: WebPage? = null
        private set

    /**
     * Called when [packageName] comes to the foreground. When [watch] is set and the package has
     * address bar ids, it becomes the tracked browser and its page is read once now; otherwise
     * everything read for a browser is cleared.
     */
    fun onForegroundApp(packageName: String, watch: Boolean) {
        // A pending read and any miss backoff belong to the previous foreground app; the new one
        // is read immediately.
        cancelRead()
        lastMissAtMs = 0
        // An unwatched browser and any non-browser leave no address bar and no page.
        val ids = if (watch) addressBarIds(packageName) else null
        if (ids == null) {
            forgetAddressBar()
            browserPackage = null
            page = null
            return
        }

        // Only a change of browser drops the previous browser's address bar handle.
        val sameBrowser = packageName == browserPackage
        if (!sameBrowser) {
            forgetAddressBar()
        }
        browserPackage = packageName

        // Shown is the page; when the bar is missing or being edited, the same browser keeps its
        // last page and a different browser has none.
        val reading = read(packageName, ids)
        page = when (reading) {
            is AddressBarReading.Shown -> reading.page
            else -> if (sameBrowser) page else null
        }
    }

    /**
     * A content change from [packageName]: when it comes from the tracked browser and no read is
     * pending yet, a read is scheduled after [READ_DELAY_MS].
     */
    fun onContentChanged(packageName: CharSequence?) {
        val browser = browserPackage ?: return
        if (packageName?.toString() != browser) return
        // Bursts of content changes collapse into one read, READ_DELAY_MS after the first change.
        if (readPending) return
        readPending = true
        handler.postDelayed(readRunnable, READ_DELAY_MS)
    }

    /**
     * Re-reads the page after [delayMs] and reports it even when it hasn't changed.
     */
    fun recheck(delayMs: Long) {
        cancelRead()
        // Set after cancelRead, which clears this flag.
        reportUnchanged = true
        readPending = true
        handler.postDelayed(readRunnable, delayMs)
    }

    /** Stops reading: cancels the pending read, drops the address bar handle, clears the page. */
    fun reset() {
        cancelRead()
        forgetAddressBar()
        browserPackage = null
        page = null
    }

    private fun cancelRead() {
        handler.removeCallbacks(readRunnable)
        readPending = false
        reportUnchanged = false
    }

    private fun readAgain() {
        val browser = browserPackage ?: return
        val ids = addressBarIds(browser) ?: return
        val now = SystemClock.uptimeMillis()
        // While no address bar is found, reads are spaced at least MISS_BACKOFF_MS apart, unless
        // this read was asked for by a recheck.
        if (addressBar == null && lastMissAtMs > 0
            && now - lastMissAtMs < MISS_BACKOFF_MS && !reportUnchanged
        ) {
            readPending = true
            // Waits only the rest of the window: a miss at 1000 ms and a read at 1400 ms repost
            // after 600 ms.
            handler.postDelayed(readRunnable, MISS_BACKOFF_MS - (now - lastMissAtMs))
            return
        }
        val newPage = when (val reading = read(browser, ids)) {
            // A missing or edited bar keeps the last page in place.
            is AddressBarReading.Shown -> reading.page
            else -> page
        }
        // Only changes are reported, except for the read scheduled by a recheck.
        if (newPage == page && !reportUnchanged) return
        // The flag is cleared only when a read actually runs, so a recheck survives the backoff
        // path.
        reportUnchanged = false

        page = newPage
        // Only reads from this runnable call onPageChanged; onForegroundApp sets page without
        // calling it.
        onPageChanged()
    }

    /** Reads the address bar; a RuntimeException drops the cached handle and counts as missing. */
    private fun read(browser: String, ids: List<String>): AddressBarReading =
        try {
            currentAddressBar(browser, ids)?.let { BrowserAddressBars.read(it) }
                ?: AddressBarReading.Missing
        } catch (_: RuntimeException) {
            // A throwing node is not reused; the next read looks the bar up again from the root.
            forgetAddressBar()
            AddressBarReading.Missing
        }

    private fun currentAddressBar(browser: String, ids: List<String>): AccessibilityNodeInfo? {
        // refresh() returning false means the cached node is stale, so it is recycled and the bar
        // is searched again.
        addressBar?.let { if (it.refresh()) return it }
        forgetAddressBar()
        val root = readRoot() ?: return null
        // The root is recycled after the lookup; only the found address bar is kept.
        val found = try {
            BrowserAddressBars.find(root, browser, ids)
        } finally {
            root.recycle()
        }
        addressBar = found
        // A hit clears the backoff; a miss stamps the time that starts MISS_BACKOFF_MS.
        lastMissAtMs = if (found == null) SystemClock.uptimeMillis() else 0
        return found
    }

    private fun forgetAddressBar() {
        addressBar?.recycle()
        addressBar = null
    }

    private companion object {
        // Delay before reading the address bar after a content change.
        const val READ_DELAY_MS = 300L

        // Minimum spacing between reads while no address bar is found.
        const val MISS_BACKOFF_MS = 1_000L
    }
}
