/*
 * Declares the one call that fills in a DetoxDroidApplication's injected members; SingletonC
 * implements it.
 */
package com.dorvorix.digitaldetox;

public interface DetoxDroidApplication_GeneratedInjector {
  void injectDetoxDroidApplication(DetoxDroidApplication detoxDroidApplication);
}
