/*
 * Stores the key that BindsModule.binds uses in the Hilt view model map, written as the view
 * model's fully qualified class name.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.disable_apps;

/**
 * Static members for the {@link BindsModule#binds(DisableAppsFeatureSettingsViewModel)} map key.
 */
public final class DisableAppsFeatureSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DisableAppsFeatureSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.disable_apps.DisableAppsFeatureSettingsViewModel";
}
