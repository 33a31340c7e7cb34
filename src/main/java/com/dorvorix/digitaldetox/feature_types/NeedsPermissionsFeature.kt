package com.dorvorix.digitaldetox.feature_types

import android.content.Context
import androidx.annotation.StringRes
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel

/** A feature that only works once the user granted it something. */
interface NeedsPermissionsFeature {
    fun hasPermissions(context: Context): Boolean

    /** Why the feature cannot act yet. */
    @StringRes
    fun activationBlockedMessage(context: Context): Int

    /** Whether [requestPermissions] can lead the user to what is missing. */
    fun activationBlockedHasAction(context: Context): Boolean

    fun requestPermissions(context: Context, navViewModel: NavViewModel)
}
