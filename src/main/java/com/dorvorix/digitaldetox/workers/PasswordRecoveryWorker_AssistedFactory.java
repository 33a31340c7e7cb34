package com.dorvorix.digitaldetox.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Creates the worker from the context and parameters WorkManager passes in.
 */
@AssistedFactory
public interface PasswordRecoveryWorker_AssistedFactory extends WorkerAssistedFactory<PasswordRecoveryWorker> {
}
