/*
 * Builds HomeViewModel objects for dependency injection: create() wraps a provider of the
 * Application, get() takes an Application from that provider on each call, and newInstance()
 * passes it straight to the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.home;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Holds only a provider, never a view model, so every get() call constructs a fresh
 * HomeViewModel.
 */
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Private, so create() is the only way to obtain a factory.
   */
  private HomeViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<Application> applicationProvider) {
    return new HomeViewModel_Factory(applicationProvider);
  }

  public static HomeViewModel newInstance(Application application) {
    return new HomeViewModel(application);
  }
}
