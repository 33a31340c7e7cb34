/*
 * Builds NavViewModel instances for Dagger. create stores a SavedStateHandle provider, and each
 * get call takes a handle from it and passes it to newInstance, which calls the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.nav_host;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NavViewModel_Factory implements Factory<NavViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private NavViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public NavViewModel get() {
    // A handle is fetched from the provider on every call, so each new view model receives
    // whatever handle the provider returns at that moment.
    return newInstance(savedStateHandleProvider.get());
  }

  public static NavViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider) {
    return new NavViewModel_Factory(savedStateHandleProvider);
  }

  public static NavViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new NavViewModel(savedStateHandle);
  }
}
