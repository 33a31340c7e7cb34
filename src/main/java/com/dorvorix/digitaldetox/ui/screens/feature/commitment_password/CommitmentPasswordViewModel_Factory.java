/*
 * Builds CommitmentPasswordViewModel instances for Dagger from a single Application provider.
 * create wraps the provider in a new factory. Each get reads the provider and passes the
 * Application to newInstance, which calls the constructor. Callers that already hold an
 * Application can call newInstance directly.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CommitmentPasswordViewModel_Factory implements Factory<CommitmentPasswordViewModel> {
  private final Provider<Application> applicationProvider;

  private CommitmentPasswordViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public CommitmentPasswordViewModel get() {
    // The provider is queried on each get, so every new view model receives the Application that
    // the provider currently returns.
    return newInstance(applicationProvider.get());
  }

  public static CommitmentPasswordViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new CommitmentPasswordViewModel_Factory(applicationProvider);
  }

  public static CommitmentPasswordViewModel newInstance(Application application) {
    return new CommitmentPasswordViewModel(application);
  }
}
