/*
 * Holds KeyModule's lazy map key for BreakDoomScrollingFeatureSettingsViewModel as a fully
 * qualified class-name string. keepFieldType is a static field typed as that view model.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling;

public final class BreakDoomScrollingFeatureSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BreakDoomScrollingFeatureSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling.BreakDoomScrollingFeatureSettingsViewModel";
}
