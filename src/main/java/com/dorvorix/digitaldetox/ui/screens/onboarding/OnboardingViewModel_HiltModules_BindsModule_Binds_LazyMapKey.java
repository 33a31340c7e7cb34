/*
 * Records the BindsModule entry's key as a class-name string, next to a static field typed as the
 * view model.
 */
package com.dorvorix.digitaldetox.ui.screens.onboarding;

public final class OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static OnboardingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingViewModel";
}
