/*
 * Turns a per-item key function into a lookup by index into items.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
