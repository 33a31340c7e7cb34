/*
 * Names the view model class in full as the lazy class key string for KeyModule.provide in the
 * Hilt key set.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb;

/**
 * Static members for the {@link KeyModule#provide()} map key.
 */
public final class DoNotDisturbFeatureSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DoNotDisturbFeatureSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb.DoNotDisturbFeatureSettingsViewModel";
}
