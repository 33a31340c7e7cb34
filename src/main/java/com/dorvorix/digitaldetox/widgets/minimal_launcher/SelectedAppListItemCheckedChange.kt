/*
 * Builds a checked-change callback that calls onUnchecked only on uncheck; checking is ignored.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

fun selectedAppListItemCheckedChange(onUnchecked: () -> Unit): (Boolean) -> Unit {
    return { checked ->
        if (!checked) {
            onUnchecked()
        }
    }
}
