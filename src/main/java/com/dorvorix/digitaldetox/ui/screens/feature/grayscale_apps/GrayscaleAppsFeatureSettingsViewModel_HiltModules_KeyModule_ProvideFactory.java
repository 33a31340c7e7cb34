/*
 * Dagger factory for the KeyModule key-set entry. create hands back one shared instance, and get
 * and provide both forward to KeyModule.provide, which returns true.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GrayscaleAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GrayscaleAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory create()
      {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return GrayscaleAppsFeatureSettingsViewModel_HiltModules.KeyModule.provide();
  }

  // The holder defers building the single instance until create first touches it. JVM class
  // initialization then runs that step once, even under concurrent calls.
  private static final class InstanceHolder {
    static final GrayscaleAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GrayscaleAppsFeatureSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
