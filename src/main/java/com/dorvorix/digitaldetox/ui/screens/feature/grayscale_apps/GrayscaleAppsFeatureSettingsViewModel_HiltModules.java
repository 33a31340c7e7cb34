/*
 * Registers GrayscaleAppsFeatureSettingsViewModel in Hilt's view model maps. BindsModule maps the
 * view model's class key to the instance, typed as ViewModel. KeyModule adds the same class key to
 * the key set, so the two entries line up by class.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class GrayscaleAppsFeatureSettingsViewModel_HiltModules {
  private GrayscaleAppsFeatureSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(GrayscaleAppsFeatureSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(GrayscaleAppsFeatureSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(GrayscaleAppsFeatureSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean only records that the key is present; the lookup uses the key itself, not this
      // value.
      return true;
    }
  }
}
