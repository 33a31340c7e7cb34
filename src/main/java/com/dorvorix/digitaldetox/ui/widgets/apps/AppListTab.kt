package com.dorvorix.digitaldetox.ui.widgets.apps

import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.R

/** The two lists of an app list screen, each with its tab label. */
enum class AppListTab(@StringRes val labelRes: Int) {
    APPS(R.string.appList_tab_apps),
    WEBSITES(R.string.appList_tab_websites),
}
