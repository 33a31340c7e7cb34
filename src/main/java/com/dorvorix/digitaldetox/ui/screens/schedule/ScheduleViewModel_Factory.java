/*
 * Builds ScheduleViewModel objects for dependency injection: create stores two providers, and each
 * get call takes an Application and a SavedStateHandle from them and hands both to newInstance,
 * which runs the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.schedule;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ScheduleViewModel_Factory implements Factory<ScheduleViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private ScheduleViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ScheduleViewModel get() {
    // Both providers are asked again on every call, and newInstance always constructs a new
    // object, so no view model is reused between get calls.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static ScheduleViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ScheduleViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the view model without a
   * factory instance.
   */
  public static ScheduleViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new ScheduleViewModel(application, savedStateHandle);
  }
}
