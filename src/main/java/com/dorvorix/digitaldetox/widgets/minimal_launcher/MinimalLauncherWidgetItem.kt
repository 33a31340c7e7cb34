/*
 * Holds one widget app entry: package, label, optional usedMs, and blocked flag.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

data class MinimalLauncherWidgetItem(
    val packageName: String,
    val label: String,
    val usedMs: Long? = null,
    val blocked: Boolean = false
)
