package com.dorvorix.digitaldetox.workers;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * Puts the worker's assisted factory into the map HiltWorkerFactory reads, keyed by the worker's
 * class name, which is how WorkManager names the worker to create.
 */
@Module
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = PasswordRecoveryWorker.class
)
public interface PasswordRecoveryWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.dorvorix.digitaldetox.workers.PasswordRecoveryWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(PasswordRecoveryWorker_AssistedFactory factory);
}
