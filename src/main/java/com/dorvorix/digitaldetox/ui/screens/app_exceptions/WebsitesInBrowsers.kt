/*
 * Holds two string sets, two list types and a count as one immutable value with generated equality
 * and copy.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions

import com.dorvorix.digitaldetox.feature_types.AppExceptionListType

/**
 * Nothing ties websiteCount to the sizes of readable or unreadable.
 */
data class WebsitesInBrowsers(
    val readable: Set<String>,
    val unreadable: Set<String>,
    val appListType: AppExceptionListType,
    val websiteListType: AppExceptionListType,
    val websiteCount: Int
)
