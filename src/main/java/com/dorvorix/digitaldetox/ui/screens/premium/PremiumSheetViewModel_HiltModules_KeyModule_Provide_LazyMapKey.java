/*
 * Ties the KeyModule map entry to its key, given as a class-name string, next to a static field of
 * the view-model type.
 */
package com.dorvorix.digitaldetox.ui.screens.premium;

public final class PremiumSheetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static PremiumSheetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.premium.PremiumSheetViewModel";
}
