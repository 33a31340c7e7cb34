/*
 * Gives the application its Dagger singleton component and injects the application's fields. The
 * component is built by the supplier from an ApplicationContextModule wrapping this application.
 * onCreate injects before calling Application.onCreate, so the subclass's onCreate, which calls
 * super first, already sees its injected fields.
 */
package com.dorvorix.digitaldetox;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base class Hilt would generate for the application: it builds the Dagger component from
 * DetoxDroidApplication_HiltComponents and injects the application before its onCreate runs.
 */
public abstract class Hilt_DetoxDroidApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The manager calls this supplier when the component is first needed, not when the field is
   * initialised.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerDetoxDroidApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_DetoxDroidApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  /**
   * The injected flag turns later calls into no-ops, so the fields are set only once even if this
   * runs again.
   */
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((DetoxDroidApplication_GeneratedInjector) generatedComponent())
          .injectDetoxDroidApplication(UnsafeCasts.<DetoxDroidApplication>unsafeCast(this));
    }
  }
}
