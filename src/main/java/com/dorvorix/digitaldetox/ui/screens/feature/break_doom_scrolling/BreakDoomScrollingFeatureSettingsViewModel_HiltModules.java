/*
 * Registers BreakDoomScrollingFeatureSettingsViewModel in Hilt's view model map through two Dagger
 * modules that use the same lazy class key. BindsModule binds the view model into the map, typed
 * as ViewModel. KeyModule puts true under that key in the key set. Private constructors prevent
 * the outer class and BindsModule from being instantiated directly.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BreakDoomScrollingFeatureSettingsViewModel_HiltModules {
  private BreakDoomScrollingFeatureSettingsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BreakDoomScrollingFeatureSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(BreakDoomScrollingFeatureSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BreakDoomScrollingFeatureSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
