/*
 * Pairs an app's info with whether its package is in the current list.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions

import com.dorvorix.digitaldetox.data.repository.ApplicationInfoData

data class AppExceptionItem(
    val appInfo: ApplicationInfoData,
    val isException: Boolean
)
