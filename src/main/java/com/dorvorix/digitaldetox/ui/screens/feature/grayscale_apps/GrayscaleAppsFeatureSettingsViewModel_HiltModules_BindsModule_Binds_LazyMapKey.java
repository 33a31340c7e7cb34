/*
 * Holds the fully qualified view model class name that serves as the lazy map key for the
 * BindsModule entry. The static field is never read; it only names the view model type.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps;

public final class GrayscaleAppsFeatureSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps.GrayscaleAppsFeatureSettingsViewModel";

  @SuppressWarnings("unused")
  static GrayscaleAppsFeatureSettingsViewModel keepFieldType;
}
