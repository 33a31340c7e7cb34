/*
 * Builds FeatureViewModel instances for Dagger. create stores two providers, one for the
 * Application and one for the SavedStateHandle. Each get call reads both providers and passes the
 * values to newInstance, which calls the constructor. newInstance can also be called directly with
 * ready values, without using the providers.
 */
package com.dorvorix.digitaldetox.ui.screens.feature;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FeatureViewModel_Factory implements Factory<FeatureViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private FeatureViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public FeatureViewModel get() {
    // Both providers are read on every get rather than when the factory is built, so each view
    // model receives whatever the providers return at that moment.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static FeatureViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new FeatureViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  public static FeatureViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new FeatureViewModel(application, savedStateHandle);
  }
}
