package com.dorvorix.digitaldetox.ui.screens.onboarding

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws if index is outside items; the key must not be null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
