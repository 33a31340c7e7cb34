/*
 * Builds GrayscaleAppsFeatureSettingsViewModel instances for Dagger. create wraps an Application
 * provider, and each get call reads the Application from that provider and passes it to
 * newInstance, which calls the view model's constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GrayscaleAppsFeatureSettingsViewModel_Factory implements Factory<GrayscaleAppsFeatureSettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private GrayscaleAppsFeatureSettingsViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GrayscaleAppsFeatureSettingsViewModel get() {
    // The provider is read on every call rather than once when the factory is built, so each get
    // returns a new view model.
    return newInstance(applicationProvider.get());
  }

  public static GrayscaleAppsFeatureSettingsViewModel_Factory create(
      Provider<Application> applicationProvider) {
    return new GrayscaleAppsFeatureSettingsViewModel_Factory(applicationProvider);
  }

  public static GrayscaleAppsFeatureSettingsViewModel newInstance(Application application) {
    return new GrayscaleAppsFeatureSettingsViewModel(application);
  }
}
