/*
 * Holds NavViewModel's full class name as the lazy key for the KeyModule entry. The static field
 * only names the type.
 */
package com.dorvorix.digitaldetox.ui.screens.nav_host;

public final class NavViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel";

  @SuppressWarnings("unused")
  static NavViewModel keepFieldType;
}
