package com.dorvorix.digitaldetox.websites

/**
 * Tracks a page left behind by going back from it.
 *
 * When a back from a page in a browser is followed, within [LEFT_FRONT_WITHIN_MS], by a switch to
 * another app, that page is remembered as stranded until the same browser shows a different page.
 */
class StrandedPages {

    private data class Visit(val browser: String, val page: WebPage)

    private var wentBackFrom: Visit? = null
    /**
     * For example, a back at 10_000 followed by a switch at 12_999 strands the page, while a
     * switch at 13_000 does not.
     */
    private var wentBackAtMs = 0L
    private var stranded: Visit? = null

    /** A back from a page: arm the watch for where it went. */
    fun onWentBack(browser: String, page: WebPage, nowMs: Long) {
        wentBackFrom = Visit(browser, page)
        wentBackAtMs = nowMs
    }

    /** Another app came to the front: a recent back from a browser leaves its page stranded. */
    fun onAppSwitch(app: String, nowMs: Long) {
        val back = wentBackFrom ?: return
        // Any switch disarms the watch, so one back can strand a page at most once.
        wentBackFrom = null

        // Staying in the same browser strands nothing.
        if (app == back.browser) return

        // Too long after the back to have been caused by it.
        if (nowMs - wentBackAtMs >= LEFT_FRONT_WITHIN_MS) return

        // This replaces any earlier stranded page, so only one is tracked at a time.
        stranded = back
    }

    /** A different page shown in the stranded page's browser ends the stranding. */
    fun onPageShown(browser: String, page: WebPage?) {
        val shot = stranded ?: return
        if (shot.browser != browser) return

        // A null page, where the bar could not be read, differs from the stranded page and ends
        // the stranding. The same page keeps it.
        if (shot.page != page) stranded = null
    }

    /** Whether [page] in [browser] is the page that was left stranded. */
    fun isStranded(browser: String, page: WebPage): Boolean = stranded == Visit(browser, page)

    companion object {
        /** How long after a back a switch to another app still counts as leaving the browser. */
        private const val LEFT_FRONT_WITHIN_MS = 3_000L
    }
}
