/*
 * Builds ShizukuSetupViewModel objects for dependency injection: create stores two providers, and
 * each get call takes an Application and a SavedStateHandle from them and passes both to
 * newInstance, which runs the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.shizuku_setup;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShizukuSetupViewModel_Factory implements Factory<ShizukuSetupViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private ShizukuSetupViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ShizukuSetupViewModel get() {
    // Both providers are asked again on every call, and newInstance always constructs a new
    // object, so no view model is shared between get calls.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static ShizukuSetupViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ShizukuSetupViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the view model without a
   * factory instance.
   */
  public static ShizukuSetupViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new ShizukuSetupViewModel(application, savedStateHandle);
  }
}
