/*
 * Gives BindsModule's lazy map key for FeatureViewModel as a class-name string. keepFieldType is a
 * field typed as that view model.
 */
package com.dorvorix.digitaldetox.ui.screens.feature;

public final class FeatureViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FeatureViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.FeatureViewModel";
}
