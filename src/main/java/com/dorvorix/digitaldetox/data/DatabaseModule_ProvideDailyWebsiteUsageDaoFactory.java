/*
 * Provides DailyWebsiteUsageDao for the graph by resolving the AppDatabase through a provider and
 * handing it to DatabaseModule's matching method, with a null check on the result.
 */
package com.dorvorix.digitaldetox.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDailyWebsiteUsageDaoFactory implements Factory<DailyWebsiteUsageDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideDailyWebsiteUsageDaoFactory(
      Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DailyWebsiteUsageDao get() {
    return provideDailyWebsiteUsageDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideDailyWebsiteUsageDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideDailyWebsiteUsageDaoFactory(databaseProvider);
  }

  /**
   * This static entry lets callers that already hold an AppDatabase obtain the DAO directly; a
   * null from the module raises a NullPointerException.
   */
  public static DailyWebsiteUsageDao provideDailyWebsiteUsageDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDailyWebsiteUsageDao(database));
  }
}
