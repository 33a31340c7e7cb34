/*
 * Dagger factory for KeyModule's key-set entry. create always returns the single INSTANCE from the
 * nested holder class. get and provide both delegate to KeyModule.provide, so every call yields
 * true.
 */
package com.dorvorix.digitaldetox.ui.screens.feature;

import dagger.internal.Factory;

public final class FeatureViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FeatureViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FeatureViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * This field is set the first time InstanceHolder is initialized, which happens when create
     * first reads it.
     */
    static final FeatureViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FeatureViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
