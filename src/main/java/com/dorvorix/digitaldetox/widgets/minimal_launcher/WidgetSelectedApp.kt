/*
 * Stores one chosen app by package; a null customLabel means no override.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

data class WidgetSelectedApp(
    val packageName: String,
    val customLabel: String? = null
)
