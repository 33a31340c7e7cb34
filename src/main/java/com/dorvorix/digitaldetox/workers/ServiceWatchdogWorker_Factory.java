package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

/**
 * The worker takes nothing from the graph, so only the assisted arguments are passed on.
 */
public final class ServiceWatchdogWorker_Factory {
  private ServiceWatchdogWorker_Factory() {
  }

  public ServiceWatchdogWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params);
  }

  public static ServiceWatchdogWorker_Factory create() {
    return new ServiceWatchdogWorker_Factory();
  }

  public static ServiceWatchdogWorker newInstance(Context context, WorkerParameters params) {
    return new ServiceWatchdogWorker(context, params);
  }
}
