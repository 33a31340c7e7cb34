/*
 * Registers NewRuleGroupViewModel with Hilt through two Dagger modules that share a lazy class
 * key. KeyModule contributes the key to the key-set map, and BindsModule binds the concrete view
 * model as the ViewModel value.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewRuleGroupViewModel_HiltModules {
  private NewRuleGroupViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NewRuleGroupViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // A constant true is returned, and the entry is identified by its class key.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NewRuleGroupViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(
        NewRuleGroupViewModel vm);
  }
}
