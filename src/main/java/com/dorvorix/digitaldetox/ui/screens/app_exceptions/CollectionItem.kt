/*
 * Checked when the collection's entry is listed; sample and size fall back to empty and 0 without
 * a description.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions

import com.dorvorix.digitaldetox.websites.WebsiteCollection

data class CollectionItem(
    val collection: WebsiteCollection,
    val checked: Boolean,
    val sample: List<String>,
    val size: Int,
)
