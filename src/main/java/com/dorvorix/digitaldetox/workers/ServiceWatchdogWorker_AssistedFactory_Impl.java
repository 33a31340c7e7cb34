/*
 * Implements the watchdog worker's assisted factory by handing WorkManager's context and
 * parameters to a ServiceWatchdogWorker_Factory, whose get builds the worker. The static create
 * methods wrap one instance in an InstanceFactory, so each request from the graph returns that
 * same factory object.
 */
package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;
import javax.inject.Provider;

/**
 * Hands the assisted arguments to the factory, which adds what the graph provides.
 */
public final class ServiceWatchdogWorker_AssistedFactory_Impl implements ServiceWatchdogWorker_AssistedFactory {
  private final ServiceWatchdogWorker_Factory delegateFactory;

  ServiceWatchdogWorker_AssistedFactory_Impl(ServiceWatchdogWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ServiceWatchdogWorker create(Context context, WorkerParameters params) {
    // Nothing is added here, and the delegate builds a new worker on each call.
    return delegateFactory.get(context, params);
  }

  public static Provider<ServiceWatchdogWorker_AssistedFactory> create(ServiceWatchdogWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ServiceWatchdogWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ServiceWatchdogWorker_AssistedFactory> createFactoryProvider(
      ServiceWatchdogWorker_Factory delegateFactory) {
    // Same result as create, typed as dagger.internal.Provider instead of javax.inject.Provider.
    return InstanceFactory.create(new ServiceWatchdogWorker_AssistedFactory_Impl(delegateFactory));
  }
}
