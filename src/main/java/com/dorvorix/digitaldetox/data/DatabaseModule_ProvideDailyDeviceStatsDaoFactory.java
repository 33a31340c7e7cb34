/*
 * Supplies DailyDeviceStatsDao instances: each get() fetches the AppDatabase from its provider and
 * delegates to DatabaseModule, which derives the DAO from that database.
 */
package com.dorvorix.digitaldetox.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDailyDeviceStatsDaoFactory implements Factory<DailyDeviceStatsDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideDailyDeviceStatsDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DailyDeviceStatsDao get() {
    // The database is looked up on every call; whether the same AppDatabase comes back is decided
    // by that provider, not here.
    return provideDailyDeviceStatsDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideDailyDeviceStatsDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideDailyDeviceStatsDaoFactory(databaseProvider);
  }

  public static DailyDeviceStatsDao provideDailyDeviceStatsDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDailyDeviceStatsDao(database));
  }
}
