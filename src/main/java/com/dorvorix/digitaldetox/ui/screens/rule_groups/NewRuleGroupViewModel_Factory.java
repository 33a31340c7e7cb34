/*
 * Supplies NewRuleGroupViewModel instances to Dagger. create keeps an Application provider, and
 * get resolves it and passes the result to newInstance, which invokes the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NewRuleGroupViewModel_Factory implements Factory<NewRuleGroupViewModel> {
  private final Provider<Application> applicationProvider;

  private NewRuleGroupViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NewRuleGroupViewModel get() {
    // Nothing is cached here, so every get call constructs a separate view model.
    return newInstance(applicationProvider.get());
  }

  public static NewRuleGroupViewModel_Factory create(Provider<Application> applicationProvider) {
    return new NewRuleGroupViewModel_Factory(applicationProvider);
  }

  public static NewRuleGroupViewModel newInstance(Application application) {
    return new NewRuleGroupViewModel(application);
  }
}
