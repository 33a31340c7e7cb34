/*
 * Adapts a per-item content-type function to index form by applying it to items[index].
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
