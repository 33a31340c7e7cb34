/*
 * Supplies the KeyModule entry for EmergencyBrakeFeatureSettingsViewModel to Dagger as a stateless
 * Factory whose get boxes the true returned by KeyModule.provide.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake;

import dagger.internal.Factory;

public final class EmergencyBrakeFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EmergencyBrakeFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EmergencyBrakeFeatureSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when create first touches this holder class, and JVM class initialization
   * runs that only once.
   */
  private static final class InstanceHolder {
    static final EmergencyBrakeFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmergencyBrakeFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
