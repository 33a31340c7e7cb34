/*
 * Builds PauseButtonFeatureSettingsViewModel instances for Dagger. create stores an Application
 * provider, and each get call fetches the Application from it and passes it to newInstance, which
 * calls the constructor directly.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.pause_button;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PauseButtonFeatureSettingsViewModel_Factory implements Factory<PauseButtonFeatureSettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private PauseButtonFeatureSettingsViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public PauseButtonFeatureSettingsViewModel get() {
    // The provider is consulted on each call, so every get produces a fresh view model rather than
    // reusing an earlier one.
    return newInstance(applicationProvider.get());
  }

  public static PauseButtonFeatureSettingsViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new PauseButtonFeatureSettingsViewModel_Factory(applicationProvider);
  }

  public static PauseButtonFeatureSettingsViewModel newInstance(Application application) {
    return new PauseButtonFeatureSettingsViewModel(application);
  }
}
