/*
 * Registers ShizukuSetupViewModel in Hilt's view-model maps through two Dagger modules keyed
 * lazily by that class: KeyModule puts a true entry into the key set, and BindsModule maps the
 * same key to the view model as a ViewModel.
 */
package com.dorvorix.digitaldetox.ui.screens.shizuku_setup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ShizukuSetupViewModel_HiltModules {
  /**
   * The outer class only groups the two modules, so it cannot be created.
   */
  private ShizukuSetupViewModel_HiltModules() {}

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(ShizukuSetupViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(ShizukuSetupViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ShizukuSetupViewModel vm);
  }
}
