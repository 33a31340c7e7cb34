/*
 * Supplies BreakDoomScrollingFeatureSettingsViewModel to Dagger with no dependencies. create
 * always returns one shared factory held in a nested holder class. Every get builds a new view
 * model through newInstance, which calls the no-argument constructor.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling;

import dagger.internal.Factory;

public final class BreakDoomScrollingFeatureSettingsViewModel_Factory implements Factory<BreakDoomScrollingFeatureSettingsViewModel> {
  @Override
  public BreakDoomScrollingFeatureSettingsViewModel get() {
    return newInstance();
  }

  public static BreakDoomScrollingFeatureSettingsViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BreakDoomScrollingFeatureSettingsViewModel newInstance() {
    return new BreakDoomScrollingFeatureSettingsViewModel();
  }

  private static final class InstanceHolder {
    /**
     * The shared factory is created only when InstanceHolder is first initialized, and create
     * triggers that when it reads INSTANCE.
     */
    static final BreakDoomScrollingFeatureSettingsViewModel_Factory INSTANCE = new BreakDoomScrollingFeatureSettingsViewModel_Factory();
  }
}
