/*
 * Holds the view model class name used as the lazy map key for the KeyModule entry, matching the
 * BindsModule key. The static field only names the type and is never read.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps;

public final class GrayscaleAppsFeatureSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps.GrayscaleAppsFeatureSettingsViewModel";

  @SuppressWarnings("unused")
  static GrayscaleAppsFeatureSettingsViewModel keepFieldType;
}
