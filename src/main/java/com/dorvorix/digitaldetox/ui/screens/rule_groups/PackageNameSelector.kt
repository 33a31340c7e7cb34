package com.dorvorix.digitaldetox.ui.screens.rule_groups

import com.dorvorix.digitaldetox.util.RankedAppRow

/** List key of an app row: its package name. */
internal object PackageNameSelector : (RankedAppRow) -> String {
    /**
     * Lazy list keys must be unique, so each package may appear only once per list.
     */
    override fun invoke(it: RankedAppRow) = it.packageName
}
