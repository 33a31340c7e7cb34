/*
 * Registers DoNotDisturbFeatureSettingsViewModel with Hilt through two Dagger modules keyed by the
 * same class: BindsModule maps that key to the view model as a ViewModel, and KeyModule adds the
 * key to the key set.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DoNotDisturbFeatureSettingsViewModel_HiltModules {
  private DoNotDisturbFeatureSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DoNotDisturbFeatureSettingsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DoNotDisturbFeatureSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DoNotDisturbFeatureSettingsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true carries no data of its own; only the presence of the class key in the
      // set matters.
      return true;
    }
  }
}
