/*
 * Holds HomeViewModel's full class name as the lazy key for the KeyModule entry. The static field
 * only names the type.
 */
package com.dorvorix.digitaldetox.ui.screens.home;

public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.home.HomeViewModel";

  @SuppressWarnings("unused")
  static HomeViewModel keepFieldType;
}
