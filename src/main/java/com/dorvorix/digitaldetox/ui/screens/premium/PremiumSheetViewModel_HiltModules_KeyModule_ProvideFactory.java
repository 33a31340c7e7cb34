/*
 * Exposes KeyModule.provide as a Dagger Factory of Boolean. create always returns one shared
 * instance, and get delegates to provide.
 */
package com.dorvorix.digitaldetox.ui.screens.premium;

import dagger.internal.Factory;

public final class PremiumSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PremiumSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PremiumSheetViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized only when create first reads INSTANCE, so JVM class
     * initialization creates the singleton lazily and once.
     */
    static final PremiumSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PremiumSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
