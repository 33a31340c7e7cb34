/*
 * A shown website entry, its display name, and whether the list holds it.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions

data class SiteItem(
    val entry: String,
    val name: String,
    val checked: Boolean,
)
