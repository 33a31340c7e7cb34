/*
 * Registers AppExceptionsViewModel with Hilt's view model support through two modules: one binds
 * the class into the ViewModel map, the other adds its class key to the key set.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppExceptionsViewModel_HiltModules {
  private AppExceptionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppExceptionsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AppExceptionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppExceptionsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // For the key set only the presence of the key matters; the returned true acts as a marker
      // value.
      return true;
    }
  }
}
