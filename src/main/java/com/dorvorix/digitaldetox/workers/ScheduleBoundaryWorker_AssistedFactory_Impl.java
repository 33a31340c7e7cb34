/*
 * Lets WorkManager build ScheduleBoundaryWorker through Hilt: the static methods wrap one instance
 * of this class for the graph, and each create call passes its context and parameters on to
 * ScheduleBoundaryWorker_Factory, which returns a new worker.
 */
package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;
import javax.inject.Provider;

/**
 * Hands the assisted arguments to the factory, which adds what the graph provides.
 */
public final class ScheduleBoundaryWorker_AssistedFactory_Impl implements ScheduleBoundaryWorker_AssistedFactory {
  private final ScheduleBoundaryWorker_Factory delegateFactory;

  ScheduleBoundaryWorker_AssistedFactory_Impl(ScheduleBoundaryWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ScheduleBoundaryWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  /**
   * Both static methods wrap a single new instance in an InstanceFactory, so every get returns
   * that same instance; they differ only in the Provider type returned.
   */
  public static Provider<ScheduleBoundaryWorker_AssistedFactory> create(ScheduleBoundaryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ScheduleBoundaryWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ScheduleBoundaryWorker_AssistedFactory> createFactoryProvider(
      ScheduleBoundaryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ScheduleBoundaryWorker_AssistedFactory_Impl(delegateFactory));
  }
}
