/*
 * Holds the class-key name used for the KeyModule map entry, beside a field typed as
 * ShizukuSetupViewModel.
 */
package com.dorvorix.digitaldetox.ui.screens.shizuku_setup;

public final class ShizukuSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ShizukuSetupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupViewModel";
}
