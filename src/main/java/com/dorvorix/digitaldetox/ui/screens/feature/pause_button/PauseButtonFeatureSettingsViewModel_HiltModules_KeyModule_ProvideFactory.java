/*
 * Dagger factory for the KeyModule key-set entry. create returns a single shared instance, and get
 * and provide both delegate to KeyModule.provide, which returns true.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.pause_button;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PauseButtonFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PauseButtonFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory create()
      {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PauseButtonFeatureSettingsViewModel_HiltModules.KeyModule.provide();
  }

  // The nested holder builds the instance lazily on first use of create. Class initialization
  // guarantees that this happens only once.
  private static final class InstanceHolder {
    static final PauseButtonFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PauseButtonFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
