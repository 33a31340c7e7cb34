/*
 * Stores the key that BindsModule.binds uses in the Hilt view model map, written out as the view
 * model's fully qualified class name.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake;

/**
 * Static members for the {@link BindsModule#binds(EmergencyBrakeFeatureSettingsViewModel)} map key.
 */
public final class EmergencyBrakeFeatureSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EmergencyBrakeFeatureSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeFeatureSettingsViewModel";
}
