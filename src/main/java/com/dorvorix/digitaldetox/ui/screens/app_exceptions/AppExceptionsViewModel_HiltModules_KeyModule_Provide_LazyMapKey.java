/*
 * Stores the AppExceptionsViewModel class name used as the lazy key for the key-module map entry.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions;

public final class AppExceptionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.app_exceptions.AppExceptionsViewModel";

  static AppExceptionsViewModel keepFieldType;
}
