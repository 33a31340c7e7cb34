/*
 * Hands a DailyAppUsageDao to the dependency graph. It asks the AppDatabase provider for the
 * database and passes it to the module's provideDailyAppUsageDao method.
 */
package com.dorvorix.digitaldetox.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDailyAppUsageDaoFactory implements Factory<DailyAppUsageDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideDailyAppUsageDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DailyAppUsageDao get() {
    return provideDailyAppUsageDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideDailyAppUsageDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideDailyAppUsageDaoFactory(databaseProvider);
  }

  public static DailyAppUsageDao provideDailyAppUsageDao(AppDatabase database) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so a
    // missing DAO fails at injection time.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDailyAppUsageDao(database));
  }
}
