/*
 * Builds DisableAppsFeatureSettingsViewModel objects for Dagger: create wraps a Provider of the
 * Application, and each get call resolves that provider and passes the Application through
 * newInstance to the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.disable_apps;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DisableAppsFeatureSettingsViewModel_Factory implements Factory<DisableAppsFeatureSettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private DisableAppsFeatureSettingsViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DisableAppsFeatureSettingsViewModel get() {
    // Nothing is cached, so every call resolves the provider again and returns a fresh view model.
    return newInstance(applicationProvider.get());
  }

  public static DisableAppsFeatureSettingsViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new DisableAppsFeatureSettingsViewModel_Factory(applicationProvider);
  }

  public static DisableAppsFeatureSettingsViewModel newInstance(Application application) {
    return new DisableAppsFeatureSettingsViewModel(application);
  }
}
