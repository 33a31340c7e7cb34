/*
 * Stores the key that BindsModule.binds uses in the Hilt view model map, written out as the view
 * model's fully qualified class name.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb;

/**
 * Static members for the {@link BindsModule#binds(DoNotDisturbFeatureSettingsViewModel)} map key.
 */
public final class DoNotDisturbFeatureSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DoNotDisturbFeatureSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb.DoNotDisturbFeatureSettingsViewModel";
}
