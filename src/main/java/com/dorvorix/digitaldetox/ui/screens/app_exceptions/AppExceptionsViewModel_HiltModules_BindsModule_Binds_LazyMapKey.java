/*
 * Records the AppExceptionsViewModel class name that serves as the lazy key for the binds-module
 * map entry.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions;

public final class AppExceptionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.app_exceptions.AppExceptionsViewModel";

  static AppExceptionsViewModel keepFieldType;
}
