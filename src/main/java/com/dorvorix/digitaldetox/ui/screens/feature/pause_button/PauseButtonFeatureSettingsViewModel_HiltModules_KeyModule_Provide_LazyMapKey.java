/*
 * Holds the view model class name used as the lazy map key for the KeyModule entry, matching the
 * BindsModule key. The static field only names the type.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.pause_button;

public final class PauseButtonFeatureSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.pause_button.PauseButtonFeatureSettingsViewModel";

  @SuppressWarnings("unused")
  static PauseButtonFeatureSettingsViewModel keepFieldType;
}
