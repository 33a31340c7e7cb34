package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

/**
 * The worker takes nothing from the graph, so only the assisted arguments are passed on.
 */
public final class PasswordRecoveryWorker_Factory {
  private PasswordRecoveryWorker_Factory() {
  }

  public PasswordRecoveryWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params);
  }

  public static PasswordRecoveryWorker_Factory create() {
    return new PasswordRecoveryWorker_Factory();
  }

  public static PasswordRecoveryWorker newInstance(Context context, WorkerParameters params) {
    return new PasswordRecoveryWorker(context, params);
  }
}
