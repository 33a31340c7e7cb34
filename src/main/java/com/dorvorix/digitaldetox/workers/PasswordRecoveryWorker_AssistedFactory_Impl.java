/*
 * Lets WorkManager build PasswordRecoveryWorker through Hilt: the static methods wrap one instance
 * of this class for the graph, and each create call hands its context and parameters on to
 * PasswordRecoveryWorker_Factory, which returns a new worker.
 */
package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;
import javax.inject.Provider;

/**
 * Hands the assisted arguments to the factory, which adds what the graph provides.
 */
public final class PasswordRecoveryWorker_AssistedFactory_Impl implements PasswordRecoveryWorker_AssistedFactory {
  private final PasswordRecoveryWorker_Factory delegateFactory;

  PasswordRecoveryWorker_AssistedFactory_Impl(PasswordRecoveryWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PasswordRecoveryWorker create(Context context, WorkerParameters params) {
    return delegateFactory.get(context, params);
  }

  /**
   * Both static methods wrap a single new instance in an InstanceFactory, so every get returns
   * that same instance; they differ only in the Provider type returned.
   */
  public static Provider<PasswordRecoveryWorker_AssistedFactory> create(PasswordRecoveryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PasswordRecoveryWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<PasswordRecoveryWorker_AssistedFactory> createFactoryProvider(
      PasswordRecoveryWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PasswordRecoveryWorker_AssistedFactory_Impl(delegateFactory));
  }
}
