/*
 * Assembles a UsageStatsRepository from five DAO providers covering app usage, grayscale stats,
 * device stats, self-measured app usage and website usage. create() only stores the providers.
 * Each get() resolves all five in constructor order and passes them to newInstance, which calls
 * the repository constructor. Nothing is cached here, so every get() constructs a new repository.
 */
package com.dorvorix.digitaldetox.data.repository;

import com.dorvorix.digitaldetox.data.DailyAppUsageDao;
import com.dorvorix.digitaldetox.data.DailyDeviceStatsDao;
import com.dorvorix.digitaldetox.data.DailyGrayscaleStatsDao;
import com.dorvorix.digitaldetox.data.DailyWebsiteUsageDao;
import com.dorvorix.digitaldetox.data.SelfMeasuredAppUsageDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UsageStatsRepository_Factory implements Factory<UsageStatsRepository> {
  /**
   * Supplies the app-usage DAO, which becomes the repository's first constructor argument, named
   * dao.
   */
  private final Provider<DailyAppUsageDao> daoProvider;

  private final Provider<DailyGrayscaleStatsDao> grayscaleDaoProvider;

  private final Provider<DailyDeviceStatsDao> deviceStatsDaoProvider;

  private final Provider<SelfMeasuredAppUsageDao> selfMeasuredDaoProvider;

  private final Provider<DailyWebsiteUsageDao> websiteDaoProvider;

  private UsageStatsRepository_Factory(Provider<DailyAppUsageDao> daoProvider,
      Provider<DailyGrayscaleStatsDao> grayscaleDaoProvider,
      Provider<DailyDeviceStatsDao> deviceStatsDaoProvider,
      Provider<SelfMeasuredAppUsageDao> selfMeasuredDaoProvider,
      Provider<DailyWebsiteUsageDao> websiteDaoProvider) {
    this.daoProvider = daoProvider;
    this.grayscaleDaoProvider = grayscaleDaoProvider;
    this.deviceStatsDaoProvider = deviceStatsDaoProvider;
    this.selfMeasuredDaoProvider = selfMeasuredDaoProvider;
    this.websiteDaoProvider = websiteDaoProvider;
  }

  @Override
  public UsageStatsRepository get() {
    // All five providers are resolved before the constructor runs, so a throwing DAO provider
    // aborts the call and no repository is built.
    return newInstance(daoProvider.get(), grayscaleDaoProvider.get(), deviceStatsDaoProvider.get(), selfMeasuredDaoProvider.get(), websiteDaoProvider.get());
  }

  public static UsageStatsRepository_Factory create(Provider<DailyAppUsageDao> daoProvider,
      Provider<DailyGrayscaleStatsDao> grayscaleDaoProvider,
      Provider<DailyDeviceStatsDao> deviceStatsDaoProvider,
      Provider<SelfMeasuredAppUsageDao> selfMeasuredDaoProvider,
      Provider<DailyWebsiteUsageDao> websiteDaoProvider) {
    return new UsageStatsRepository_Factory(daoProvider, grayscaleDaoProvider, deviceStatsDaoProvider, selfMeasuredDaoProvider, websiteDaoProvider);
  }

  /**
   * Takes ready DAOs so callers can skip the providers; the argument order must match the
   * UsageStatsRepository constructor, since the two grayscale and device-stats slots are easy to
   * swap by mistake.
   */
  public static UsageStatsRepository newInstance(DailyAppUsageDao dao,
      DailyGrayscaleStatsDao grayscaleDao, DailyDeviceStatsDao deviceStatsDao,
      SelfMeasuredAppUsageDao selfMeasuredDao, DailyWebsiteUsageDao websiteDao) {
    return new UsageStatsRepository(dao, grayscaleDao, deviceStatsDao, selfMeasuredDao, websiteDao);
  }
}
