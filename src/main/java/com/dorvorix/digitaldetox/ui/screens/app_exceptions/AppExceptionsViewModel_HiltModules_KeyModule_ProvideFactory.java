/*
 * Provides the Boolean key-set entry for AppExceptionsViewModel by delegating to
 * KeyModule.provide, which always returns true.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions;

import dagger.internal.Factory;

public final class AppExceptionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppExceptionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppExceptionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating the single shared factory until create() is first called, and
   * class initialization makes that creation happen once across threads.
   */
  private static final class InstanceHolder {
    static final AppExceptionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppExceptionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
