/*
 * Implements the snapshot worker's assisted factory by passing WorkManager's context and
 * parameters to a UsageStatsSnapshotWorker_Factory, which adds the three DAOs from its providers
 * and builds the worker. The static create methods wrap one instance in an InstanceFactory, so the
 * graph hands out that same object each time.
 */
package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;
import javax.inject.Provider;

/**
 * Hands the assisted arguments to the factory, which adds what the graph provides.
 */
public final class UsageStatsSnapshotWorker_AssistedFactory_Impl implements UsageStatsSnapshotWorker_AssistedFactory {
  private final UsageStatsSnapshotWorker_Factory delegateFactory;

  UsageStatsSnapshotWorker_AssistedFactory_Impl(UsageStatsSnapshotWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UsageStatsSnapshotWorker create(Context context, WorkerParameters params) {
    // Each call gives a new worker, with the DAOs fetched from the providers at this moment.
    return delegateFactory.get(context, params);
  }

  public static Provider<UsageStatsSnapshotWorker_AssistedFactory> create(UsageStatsSnapshotWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UsageStatsSnapshotWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<UsageStatsSnapshotWorker_AssistedFactory> createFactoryProvider(
      UsageStatsSnapshotWorker_Factory delegateFactory) {
    // Same result as create, typed as dagger.internal.Provider.
    return InstanceFactory.create(new UsageStatsSnapshotWorker_AssistedFactory_Impl(delegateFactory));
  }
}
