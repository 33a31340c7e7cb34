/*
 * Maps an index to its item's key by applying key to items[index].
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding

internal class ItemKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
