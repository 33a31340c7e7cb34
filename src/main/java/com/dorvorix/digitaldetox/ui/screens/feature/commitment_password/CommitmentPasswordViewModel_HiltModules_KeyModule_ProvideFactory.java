/*
 * Dagger factory for KeyModule's key-set entry for CommitmentPasswordViewModel. create returns the
 * same INSTANCE on every call. get and provide both delegate to KeyModule.provide, so every result
 * is true.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password;

import dagger.internal.Factory;

public final class CommitmentPasswordViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CommitmentPasswordViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CommitmentPasswordViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes this field when InstanceHolder is first accessed through create, and
     * create returns it on every later call.
     */
    static final CommitmentPasswordViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CommitmentPasswordViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
