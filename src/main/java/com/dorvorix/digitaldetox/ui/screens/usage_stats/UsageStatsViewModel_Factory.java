/*
 * Builds UsageStatsViewModel objects for dependency injection: create stores two providers, and
 * each get call takes an Application and a UsageStatsRepository from them and passes both to
 * newInstance, which runs the constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats;

import android.app.Application;

import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UsageStatsViewModel_Factory implements Factory<UsageStatsViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UsageStatsRepository> repositoryProvider;

  private UsageStatsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<UsageStatsRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public UsageStatsViewModel get() {
    // Both providers are asked again on every call, and newInstance always constructs a new
    // object, so no view model is reused between get calls.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static UsageStatsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<UsageStatsRepository> repositoryProvider) {
    return new UsageStatsViewModel_Factory(applicationProvider, repositoryProvider);
  }

  /**
   * Static, so code that already holds the application and repository can build the view model
   * without a factory instance.
   */
  public static UsageStatsViewModel newInstance(Application application,
      UsageStatsRepository repository) {
    return new UsageStatsViewModel(application, repository);
  }
}
