/*
 * Builds DailyGrayscaleStatsDao objects for injection: get() resolves the AppDatabase dependency,
 * and the static provide method turns it into the DAO through DatabaseModule, rejecting a null
 * result.
 */
package com.dorvorix.digitaldetox.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDailyGrayscaleStatsDaoFactory implements Factory<DailyGrayscaleStatsDao> {
  private final Provider<AppDatabase> databaseProvider;

  private DatabaseModule_ProvideDailyGrayscaleStatsDaoFactory(
      Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DailyGrayscaleStatsDao get() {
    return provideDailyGrayscaleStatsDao(databaseProvider.get());
  }

  /**
   * create() only stores the given provider without calling it, so no database is requested until
   * the first get().
   */
  public static DatabaseModule_ProvideDailyGrayscaleStatsDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideDailyGrayscaleStatsDaoFactory(databaseProvider);
  }

  public static DailyGrayscaleStatsDao provideDailyGrayscaleStatsDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDailyGrayscaleStatsDao(database));
  }
}
