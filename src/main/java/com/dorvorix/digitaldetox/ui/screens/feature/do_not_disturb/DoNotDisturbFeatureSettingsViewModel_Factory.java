/*
 * Builds DoNotDisturbFeatureSettingsViewModel objects for Dagger: create wraps a Provider of the
 * Application, and each get call resolves that provider and passes the Application through
 * newInstance to the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DoNotDisturbFeatureSettingsViewModel_Factory implements Factory<DoNotDisturbFeatureSettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private DoNotDisturbFeatureSettingsViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DoNotDisturbFeatureSettingsViewModel get() {
    // Nothing is cached, so every call resolves the provider again and returns a new view model
    // instance.
    return newInstance(applicationProvider.get());
  }

  public static DoNotDisturbFeatureSettingsViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new DoNotDisturbFeatureSettingsViewModel_Factory(applicationProvider);
  }

  public static DoNotDisturbFeatureSettingsViewModel newInstance(Application application) {
    return new DoNotDisturbFeatureSettingsViewModel(application);
  }
}
