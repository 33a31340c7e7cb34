/*
 * Supplies the KeyModule entry for DisableAppsFeatureSettingsViewModel to Dagger as a stateless
 * Factory whose get boxes the true returned by KeyModule.provide.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.disable_apps;

import dagger.internal.Factory;

public final class DisableAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DisableAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DisableAppsFeatureSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create first touches this holder, and JVM class initialization runs
   * that only once.
   */
  private static final class InstanceHolder {
    static final DisableAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DisableAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
