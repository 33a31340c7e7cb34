/*
 * Holds the class-key name used for the KeyModule map entry, beside a field typed as
 * UsageStatsViewModel.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats;

public final class UsageStatsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static UsageStatsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsViewModel";
}
