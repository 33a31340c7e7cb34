package com.dorvorix.digitaldetox.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

/**
 * The worker takes nothing from the graph, so only the assisted arguments are passed on.
 */
public final class ScheduleBoundaryWorker_Factory {
  private ScheduleBoundaryWorker_Factory() {
  }

  public ScheduleBoundaryWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params);
  }

  public static ScheduleBoundaryWorker_Factory create() {
    return new ScheduleBoundaryWorker_Factory();
  }

  public static ScheduleBoundaryWorker newInstance(Context context, WorkerParameters params) {
    return new ScheduleBoundaryWorker(context, params);
  }
}
