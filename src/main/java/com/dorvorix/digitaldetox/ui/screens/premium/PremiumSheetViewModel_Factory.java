/*
 * Supplies PremiumSheetViewModel instances to Dagger. create stores a UsageStatsRepository
 * provider, and get resolves it and hands the repository to newInstance, which calls the
 * constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.premium;

import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PremiumSheetViewModel_Factory implements Factory<PremiumSheetViewModel> {
  private final Provider<UsageStatsRepository> repositoryProvider;

  private PremiumSheetViewModel_Factory(Provider<UsageStatsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PremiumSheetViewModel get() {
    // The repository is taken from the provider on each call, so the provider's scoping decides
    // whether view models share one repository.
    return newInstance(repositoryProvider.get());
  }

  public static PremiumSheetViewModel_Factory create(
      Provider<UsageStatsRepository> repositoryProvider) {
    return new PremiumSheetViewModel_Factory(repositoryProvider);
  }

  public static PremiumSheetViewModel newInstance(UsageStatsRepository repository) {
    return new PremiumSheetViewModel(repository);
  }
}
