/*
 * Registers PauseButtonFeatureSettingsViewModel with Hilt's view model maps. BindsModule maps the
 * class key to the instance, typed as ViewModel. KeyModule puts the same class key into the key
 * set, so the two entries pair up by class.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.pause_button;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PauseButtonFeatureSettingsViewModel_HiltModules {
  private PauseButtonFeatureSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PauseButtonFeatureSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(PauseButtonFeatureSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PauseButtonFeatureSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value true only marks membership in the key set; nothing reads it as a setting.
      return true;
    }
  }
}
