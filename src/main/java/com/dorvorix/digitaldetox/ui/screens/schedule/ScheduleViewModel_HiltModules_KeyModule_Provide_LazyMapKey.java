/*
 * Holds the class-key name used for the KeyModule map entry, beside a field typed as
 * ScheduleViewModel.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule;

public final class ScheduleViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ScheduleViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.schedule.ScheduleViewModel";
}
