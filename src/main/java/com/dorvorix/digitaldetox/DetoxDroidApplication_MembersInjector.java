/*
 * Fills the workerFactory field of a DetoxDroidApplication. create wraps a provider; each
 * injectMembers call asks that provider for a HiltWorkerFactory and passes it to
 * injectWorkerFactory, which assigns the field.
 */
package com.dorvorix.digitaldetox;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
})
public final class DetoxDroidApplication_MembersInjector implements MembersInjector<DetoxDroidApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private DetoxDroidApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  @Override
  public void injectMembers(DetoxDroidApplication instance) {
    // Calls get on every injection, so whether the same factory comes back depends on how the
    // provider was built.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static MembersInjector<DetoxDroidApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new DetoxDroidApplication_MembersInjector(workerFactoryProvider);
  }

  // Assigns the field directly from this class, so workerFactory cannot be private in
  // DetoxDroidApplication.
  public static void injectWorkerFactory(DetoxDroidApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
