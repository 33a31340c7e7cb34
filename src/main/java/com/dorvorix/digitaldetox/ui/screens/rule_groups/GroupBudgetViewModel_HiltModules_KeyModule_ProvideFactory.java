/*
 * Wraps KeyModule.provide as a Dagger Factory of Boolean. create hands out a single shared
 * instance, and get forwards to provide.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

import dagger.internal.Factory;

public final class GroupBudgetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GroupBudgetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GroupBudgetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class defers building the singleton until create first touches it, and JVM class
     * initialization runs that step only once.
     */
    static final GroupBudgetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupBudgetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
