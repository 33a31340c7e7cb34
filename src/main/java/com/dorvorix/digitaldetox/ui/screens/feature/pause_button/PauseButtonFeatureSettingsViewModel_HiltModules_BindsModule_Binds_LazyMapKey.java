/*
 * Holds the fully qualified view model class name used as the lazy map key for the BindsModule
 * entry. The static field is never read; it only names the view model type.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.pause_button;

public final class PauseButtonFeatureSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.pause_button.PauseButtonFeatureSettingsViewModel";

  @SuppressWarnings("unused")
  static PauseButtonFeatureSettingsViewModel keepFieldType;
}
