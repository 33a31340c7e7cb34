/*
 * Pairs the BindsModule map entry with its key as a class-name string, plus a static field of the
 * view-model type.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

public final class NewRuleGroupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NewRuleGroupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.rule_groups.NewRuleGroupViewModel";
}
