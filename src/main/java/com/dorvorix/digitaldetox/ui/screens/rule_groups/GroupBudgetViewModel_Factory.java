/*
 * Supplies GroupBudgetViewModel instances to Dagger from three providers: the Application, a
 * SavedStateHandle and a UsageStatsRepository. create stores the providers, and get resolves all
 * three and hands them to newInstance, which calls the constructor with them in that order.
 */
package com.dorvorix.digitaldetox.ui.screens.rule_groups;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.dorvorix.digitaldetox.data.repository.UsageStatsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GroupBudgetViewModel_Factory implements Factory<GroupBudgetViewModel> {
  /**
   * This field and the two below are set once in the constructor and are read on every get call.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<UsageStatsRepository> repositoryProvider;

  private GroupBudgetViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UsageStatsRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public GroupBudgetViewModel get() {
    // All three providers are resolved again on every call, so each new view model receives
    // whatever the SavedStateHandle provider yields at that moment.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get(), repositoryProvider.get());
  }

  public static GroupBudgetViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UsageStatsRepository> repositoryProvider) {
    return new GroupBudgetViewModel_Factory(applicationProvider, savedStateHandleProvider, repositoryProvider);
  }

  /**
   * The parameter order here must match the GroupBudgetViewModel constructor, so changing one side
   * requires changing the other as well.
   */
  public static GroupBudgetViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle, UsageStatsRepository repository) {
    return new GroupBudgetViewModel(application, savedStateHandle, repository);
  }
}
