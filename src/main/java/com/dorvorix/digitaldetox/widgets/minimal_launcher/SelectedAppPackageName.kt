/*
 * Stateless key function that maps a selected app entry to its stored package name.
 */
package com.dorvorix.digitaldetox.widgets.minimal_launcher

internal object SelectedAppPackageName : (SelectedAppWithInfo) -> Any {
    override fun invoke(selectedAppWithInfo: SelectedAppWithInfo) = selectedAppWithInfo.selectedApp.packageName
}
