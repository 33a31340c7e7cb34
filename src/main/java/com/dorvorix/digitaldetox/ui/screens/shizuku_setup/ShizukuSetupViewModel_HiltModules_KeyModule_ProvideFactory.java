/*
 * Serves KeyModule's boolean entry as one shared factory: create returns the single instance, and
 * get boxes the value of provide, which forwards to KeyModule.provide.
 */
package com.dorvorix.digitaldetox.ui.screens.shizuku_setup;

import dagger.internal.Factory;

public final class ShizukuSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShizukuSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShizukuSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building INSTANCE until create first reads it, under Java's
   * class-initialization rules.
   */
  private static final class InstanceHolder {
    static final ShizukuSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShizukuSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
