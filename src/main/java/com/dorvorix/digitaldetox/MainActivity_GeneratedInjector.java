/*
 * Declares the one call that fills in a MainActivity's injected members; ActivityC implements it.
 */
package com.dorvorix.digitaldetox;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
