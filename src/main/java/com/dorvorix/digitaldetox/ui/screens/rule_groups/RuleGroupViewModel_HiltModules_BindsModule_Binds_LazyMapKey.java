/*
 * Gives the BindsModule entry's key as a class-name string, beside a static field of the
 * view-model type.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

public final class RuleGroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static RuleGroupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.rule_groups.RuleGroupViewModel";
}
