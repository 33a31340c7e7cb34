/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
