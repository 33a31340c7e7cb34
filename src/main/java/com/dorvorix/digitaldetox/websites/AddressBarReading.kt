package com.dorvorix.digitaldetox.websites

/** A completed read of a browser's address bar. */
sealed interface AddressBarReading {
    /** The bar shows a page: the page itself, or null when no page could be read from it. */
    data class Shown(val page: WebPage?) : AddressBarReading

    /** The user is editing the address. */
    data object Editing : AddressBarReading

    /** The bar could not be found. */
    data object Missing : AddressBarReading
}
