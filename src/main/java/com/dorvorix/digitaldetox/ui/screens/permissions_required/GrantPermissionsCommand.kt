/*
 * Parcelable command string plus supportsShizuku flag; @Parcelize generates the parceling code.
 */
package com.dorvorix.digitaldetox.ui.screens.permissions_required

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GrantPermissionsCommand(
    val command: String,
    val supportsShizuku: Boolean,
) : Parcelable
