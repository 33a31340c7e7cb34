/*
 * Produces SelfMeasuredAppUsageDao instances: get() reads the database from the stored provider,
 * then the static helper asks DatabaseModule for the DAO and refuses a null answer.
 */
package com.dorvorix.digitaldetox.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideSelfMeasuredAppUsageDaoFactory implements Factory<SelfMeasuredAppUsageDao> {
  private final Provider<AppDatabase> databaseProvider;

  /**
   * The constructor is private, so instances come only through create(); the provider is kept, not
   * resolved, until get() needs a database.
   */
  private DatabaseModule_ProvideSelfMeasuredAppUsageDaoFactory(
      Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SelfMeasuredAppUsageDao get() {
    return provideSelfMeasuredAppUsageDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideSelfMeasuredAppUsageDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideSelfMeasuredAppUsageDaoFactory(databaseProvider);
  }

  public static SelfMeasuredAppUsageDao provideSelfMeasuredAppUsageDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideSelfMeasuredAppUsageDao(database));
  }
}
