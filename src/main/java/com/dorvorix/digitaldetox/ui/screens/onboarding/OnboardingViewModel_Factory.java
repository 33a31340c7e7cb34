/*
 * Supplies OnboardingViewModel instances to Dagger. create stores an Application provider, and
 * each get call resolves that provider and passes the result to newInstance, which calls the
 * constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<Application> applicationProvider;

  private OnboardingViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // No instance is cached here, so each call to get builds a new view model from a freshly
    // resolved Application.
    return newInstance(applicationProvider.get());
  }

  public static OnboardingViewModel_Factory create(Provider<Application> applicationProvider) {
    return new OnboardingViewModel_Factory(applicationProvider);
  }

  public static OnboardingViewModel newInstance(Application application) {
    return new OnboardingViewModel(application);
  }
}
