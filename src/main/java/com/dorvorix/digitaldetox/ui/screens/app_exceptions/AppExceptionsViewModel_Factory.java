/*
 * Creates AppExceptionsViewModel instances from an Application and a SavedStateHandle. create()
 * captures the two providers, and each get() resolves both and forwards them to newInstance, which
 * calls the view model constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.app_exceptions;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppExceptionsViewModel_Factory implements Factory<AppExceptionsViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * The SavedStateHandle is resolved on every get(), so each new view model receives whatever
   * handle its provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private AppExceptionsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AppExceptionsViewModel get() {
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static AppExceptionsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AppExceptionsViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  public static AppExceptionsViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new AppExceptionsViewModel(application, savedStateHandle);
  }
}
