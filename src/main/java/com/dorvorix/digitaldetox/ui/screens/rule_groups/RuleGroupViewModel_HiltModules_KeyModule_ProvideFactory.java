/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create always returns the same
 * instance, and get forwards to provide.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

import dagger.internal.Factory;

public final class RuleGroupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RuleGroupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RuleGroupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class makes JVM class initialization build this singleton on the first call to
     * create, and only once.
     */
    static final RuleGroupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RuleGroupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
