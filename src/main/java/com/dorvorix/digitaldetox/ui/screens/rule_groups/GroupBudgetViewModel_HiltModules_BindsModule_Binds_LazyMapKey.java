/*
 * Names the key of the BindsModule entry as a class-name string, next to a static field of the
 * view-model type.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

public final class GroupBudgetViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static GroupBudgetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupBudgetViewModel";
}
