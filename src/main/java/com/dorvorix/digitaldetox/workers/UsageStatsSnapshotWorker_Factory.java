/*
 * Builds UsageStatsSnapshotWorker instances by pairing WorkManager's context and parameters with
 * the daily app usage, device stats and self-measured usage DAOs. create stores three providers,
 * get asks each for its DAO, and newInstance passes all five values to the worker's constructor in
 * the same order. The providers are set once in the constructor and only read after that.
 */
package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.dorvorix.digitaldetox.data.DailyAppUsageDao;
import com.dorvorix.digitaldetox.data.DailyDeviceStatsDao;
import com.dorvorix.digitaldetox.data.SelfMeasuredAppUsageDao;

import dagger.internal.Provider;

/**
 * Each get() builds a new worker, with the DAOs the providers return then.
 */
public final class UsageStatsSnapshotWorker_Factory {
  private final Provider<DailyAppUsageDao> appUsageDaoProvider;

  private final Provider<DailyDeviceStatsDao> deviceStatsDaoProvider;

  private final Provider<SelfMeasuredAppUsageDao> selfMeasuredDaoProvider;

  /**
   * Private, so instances come only through create.
   */
  private UsageStatsSnapshotWorker_Factory(Provider<DailyAppUsageDao> appUsageDaoProvider, Provider<DailyDeviceStatsDao> deviceStatsDaoProvider, Provider<SelfMeasuredAppUsageDao> selfMeasuredDaoProvider) {
    this.appUsageDaoProvider = appUsageDaoProvider;
    this.deviceStatsDaoProvider = deviceStatsDaoProvider;
    this.selfMeasuredDaoProvider = selfMeasuredDaoProvider;
  }

  public UsageStatsSnapshotWorker get(Context context, WorkerParameters params) {
    // The providers are asked once per worker, in constructor order. Whether they hand back the
    // same DAO each time depends on how they are bound.
    return newInstance(context, params, appUsageDaoProvider.get(), deviceStatsDaoProvider.get(), selfMeasuredDaoProvider.get());
  }

  public static UsageStatsSnapshotWorker_Factory create(Provider<DailyAppUsageDao> appUsageDaoProvider, Provider<DailyDeviceStatsDao> deviceStatsDaoProvider, Provider<SelfMeasuredAppUsageDao> selfMeasuredDaoProvider) {
    return new UsageStatsSnapshotWorker_Factory(appUsageDaoProvider, deviceStatsDaoProvider, selfMeasuredDaoProvider);
  }

  /**
   * Takes the DAOs directly, with no providers involved.
   */
  public static UsageStatsSnapshotWorker newInstance(Context context, WorkerParameters params, DailyAppUsageDao appUsageDao, DailyDeviceStatsDao deviceStatsDao, SelfMeasuredAppUsageDao selfMeasuredDao) {
    return new UsageStatsSnapshotWorker(context, params, appUsageDao, deviceStatsDao, selfMeasuredDao);
  }
}
