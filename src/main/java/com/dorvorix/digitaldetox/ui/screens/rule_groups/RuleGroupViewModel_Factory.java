/*
 * Supplies RuleGroupViewModel instances to Dagger from an Application provider and a
 * SavedStateHandle provider. create stores both, and get resolves them and passes them to
 * newInstance, which calls the constructor in the same order.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RuleGroupViewModel_Factory implements Factory<RuleGroupViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private RuleGroupViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public RuleGroupViewModel get() {
    // Both providers are resolved again on every call, so each view model gets the handle the
    // provider yields at that moment.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static RuleGroupViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new RuleGroupViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  /**
   * The parameter order must match the RuleGroupViewModel constructor, so reordering one side
   * breaks the call unless the other side changes too.
   */
  public static RuleGroupViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new RuleGroupViewModel(application, savedStateHandle);
  }
}
