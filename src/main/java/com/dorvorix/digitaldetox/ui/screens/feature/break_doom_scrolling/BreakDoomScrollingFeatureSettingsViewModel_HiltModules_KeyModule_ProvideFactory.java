/*
 * Dagger factory for KeyModule's key-set entry for BreakDoomScrollingFeatureSettingsViewModel.
 * create returns the same INSTANCE on every call. get boxes the value that provide returns.
 * provide forwards to KeyModule.provide, so the result is always true.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling;

import dagger.internal.Factory;

public final class BreakDoomScrollingFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BreakDoomScrollingFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BreakDoomScrollingFeatureSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM runs this initializer when InstanceHolder is first used, so the instance is built on
     * the first create call and shared after that.
     */
    static final BreakDoomScrollingFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BreakDoomScrollingFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
