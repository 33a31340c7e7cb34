/*
 * Builds EmergencyBrakeFeatureSettingsViewModel objects for Dagger: create wraps a Provider of the
 * Application, and each get call resolves that provider and passes the Application through
 * newInstance to the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EmergencyBrakeFeatureSettingsViewModel_Factory implements Factory<EmergencyBrakeFeatureSettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private EmergencyBrakeFeatureSettingsViewModel_Factory(
      Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public EmergencyBrakeFeatureSettingsViewModel get() {
    // Nothing is cached, so every call resolves the provider again and returns a new view model
    // instance.
    return newInstance(applicationProvider.get());
  }

  public static EmergencyBrakeFeatureSettingsViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new EmergencyBrakeFeatureSettingsViewModel_Factory(applicationProvider);
  }

  public static EmergencyBrakeFeatureSettingsViewModel newInstance(Application application) {
    return new EmergencyBrakeFeatureSettingsViewModel(application);
  }
}
