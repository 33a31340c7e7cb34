/*
 * Declares the app's dependency-injection component tree as nested Dagger component and module
 * types. SingletonC is the root component. Each builder module names one child subcomponent and
 * binds that child's Builder to the matching Hilt builder interface, so installing the module in a
 * parent lets the parent create that child. Read from the module lists, the tree runs from
 * SingletonC to ActivityRetainedC and ServiceC, from ActivityRetainedC to ActivityC and
 * ViewModelC, from ActivityC to FragmentC and ViewC, and from FragmentC to ViewWithFragmentC. A
 * child sees every binding of its ancestors, so the database and worker modules installed at the
 * root reach the whole tree. Each screen view model is split between a key module in
 * ActivityRetainedC and a binds module in ViewModelC.
 */
package com.dorvorix.digitaldetox;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.dorvorix.digitaldetox.data.DatabaseModule;
import com.dorvorix.digitaldetox.system_integration.UsageStatsSnapshotEntryPoint;
import com.dorvorix.digitaldetox.ui.screens.app_exceptions.AppExceptionsViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.FeatureViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.break_doom_scrolling.BreakDoomScrollingFeatureSettingsViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.disable_apps.DisableAppsFeatureSettingsViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.do_not_disturb.DoNotDisturbFeatureSettingsViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.emergency_brake.EmergencyBrakeFeatureSettingsViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.grayscale_apps.GrayscaleAppsFeatureSettingsViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.feature.pause_button.PauseButtonFeatureSettingsViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.home.HomeViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.nav_host.NavViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.onboarding.OnboardingViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.premium.PremiumSheetViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.rule_groups.GroupBudgetViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.rule_groups.NewRuleGroupViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.rule_groups.RuleGroupViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.schedule.ScheduleViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.shizuku_setup.ShizukuSetupViewModel_HiltModules;
import com.dorvorix.digitaldetox.ui.screens.usage_stats.UsageStatsViewModel_HiltModules;
import com.dorvorix.digitaldetox.workers.PasswordRecoveryWorker_HiltModule;
import com.dorvorix.digitaldetox.workers.ScheduleBoundaryWorker_HiltModule;
import com.dorvorix.digitaldetox.workers.ServiceWatchdogWorker_HiltModule;
import com.dorvorix.digitaldetox.workers.UsageStatsSnapshotWorker_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class DetoxDroidApplication_HiltComponents {
  /**
   * The private, empty constructor keeps the outer class from being instantiated elsewhere; it
   * only groups the nested types.
   */
  private DetoxDroidApplication_HiltComponents() {
  }

  /**
   * SingletonC lists this module, which makes ServiceC a direct child of the root component.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  static interface ServiceCBuilderModule {
    /**
     * Satisfies the ServiceComponentBuilderEntryPoint that SingletonC implements; without this
     * binding that entry point would have nothing to return, and the graph would not build.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, so ActivityRetainedC is created beneath the root and inherits its
   * database and worker bindings.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  static interface ActivityRetainedCBuilderModule {
    /**
     * Backs the ActivityRetainedComponentBuilder entry point on SingletonC by handing out
     * ActivityRetainedC's own builder.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * ActivityRetainedC installs this module, so every ActivityC is created beneath an
   * ActivityRetainedC and can use its retained and saved-state bindings.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  static interface ActivityCBuilderModule {
    /**
     * Lets the activity component manager, through the entry point ActivityRetainedC implements,
     * receive ActivityC's builder as the generic builder type.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, so ViewModelC is a sibling of ActivityC and not its
   * child. Sibling components never see each other's bindings, so a view model cannot inject
   * anything bound only at activity level.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  static interface ViewModelCBuilderModule {
    /**
     * Resolves requests for ViewModelComponentBuilder to ViewModelC's builder, which is what the
     * view-model factory uses to create ViewModelC instances.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, which puts ViewC directly under the activity-level component.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  static interface ViewCBuilderModule {
    /**
     * Provides ViewC's builder as the ViewComponentBuilder that ActivityC's view-builder entry
     * point returns.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * ActivityC installs this module, so FragmentC inherits activity, retained and root bindings.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  static interface FragmentCBuilderModule {
    /**
     * Backs the FragmentComponentBuilderEntryPoint on ActivityC.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Only FragmentC installs this module, so ViewWithFragmentC sits under a fragment and, unlike
   * ViewC, can reach fragment-level bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  static interface ViewWithFragmentCBuilderModule {
    /**
     * Lets the ViewWithFragmentComponentBuilderEntryPoint on FragmentC hand out this child's
     * builder.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Root component: it holds the application context, the database bindings, the worker factory
   * and the bindings of the four worker modules, and through them every component in the tree
   * reaches these. It carries both the jakarta and the javax Singleton annotations. Dagger accepts
   * a scoped binding only in a component declaring that same scope, so a binding marked with
   * either form can be cached here. Implementing DetoxDroidApplication_GeneratedInjector makes
   * this the component that injects the application. The other interfaces expose
   * UsageStatsSnapshotEntryPoint's members and the service and activity-retained builders to code
   * that is not itself injected.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          PasswordRecoveryWorker_HiltModule.class,
          ScheduleBoundaryWorker_HiltModule.class,
          ServiceWatchdogWorker_HiltModule.class,
          UsageStatsSnapshotWorker_HiltModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements DetoxDroidApplication_GeneratedInjector,
      UsageStatsSnapshotEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Collects the binds module of each of the nineteen screen view models, plus the view-model
   * factory module. HiltViewModelFactory reads the resulting map of view-model providers through
   * the ViewModelFactoriesEntryPoint this class implements. The same nineteen view models appear
   * as key modules in ActivityRetainedC, so adding or removing a view model means changing both
   * lists together.
   */
  @Subcomponent(
      modules = {
          AppExceptionsViewModel_HiltModules.BindsModule.class,
          BreakDoomScrollingFeatureSettingsViewModel_HiltModules.BindsModule.class,
          CommitmentPasswordViewModel_HiltModules.BindsModule.class,
          DisableAppsFeatureSettingsViewModel_HiltModules.BindsModule.class,
          DoNotDisturbFeatureSettingsViewModel_HiltModules.BindsModule.class,
          EmergencyBrakeFeatureSettingsViewModel_HiltModules.BindsModule.class,
          FeatureViewModel_HiltModules.BindsModule.class,
          GrayscaleAppsFeatureSettingsViewModel_HiltModules.BindsModule.class,
          GroupBudgetViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          NavViewModel_HiltModules.BindsModule.class,
          NewRuleGroupViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          PauseButtonFeatureSettingsViewModel_HiltModules.BindsModule.class,
          PremiumSheetViewModel_HiltModules.BindsModule.class,
          RuleGroupViewModel_HiltModules.BindsModule.class,
          ScheduleViewModel_HiltModules.BindsModule.class,
          ShizukuSetupViewModel_HiltModules.BindsModule.class,
          UsageStatsViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Declares no methods of its own; it takes its setters and build call from
    // ViewModelComponentBuilder, and Dagger writes the implementation because of the
    // Subcomponent.Builder annotation.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity-level component. It implements MainActivity_GeneratedInjector, so MainActivity
   * receives its fields from here. The fragment and view builder entry points can be satisfied
   * only because FragmentCBuilderModule and ViewCBuilderModule are installed in it. The two
   * view-model factory entry points let the activity get its default factory through this
   * component.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder for ActivityC; the activity component manager obtains it through ActivityRetainedC's
    // entry point and supplies the activity before building.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Its ActivityRetainedScoped annotation means bindings carrying that scope are cached once per
   * instance of this component, which Hilt keeps across activity configuration changes. It holds
   * the key module of every screen view model, which tells the view-model factory which classes it
   * must build through ViewModelC. The saved-state and lifecycle modules here supply the state
   * shared with activities and view models created under it.
   */
  @Subcomponent(
      modules = {
          AppExceptionsViewModel_HiltModules.KeyModule.class,
          BreakDoomScrollingFeatureSettingsViewModel_HiltModules.KeyModule.class,
          CommitmentPasswordViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          DisableAppsFeatureSettingsViewModel_HiltModules.KeyModule.class,
          DoNotDisturbFeatureSettingsViewModel_HiltModules.KeyModule.class,
          EmergencyBrakeFeatureSettingsViewModel_HiltModules.KeyModule.class,
          FeatureViewModel_HiltModules.KeyModule.class,
          GrayscaleAppsFeatureSettingsViewModel_HiltModules.KeyModule.class,
          GroupBudgetViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          NavViewModel_HiltModules.KeyModule.class,
          NewRuleGroupViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          PauseButtonFeatureSettingsViewModel_HiltModules.KeyModule.class,
          PremiumSheetViewModel_HiltModules.KeyModule.class,
          RuleGroupViewModel_HiltModules.KeyModule.class,
          ScheduleViewModel_HiltModules.KeyModule.class,
          ShizukuSetupViewModel_HiltModules.KeyModule.class,
          UsageStatsViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Obtained by the root's ActivityRetainedComponentBuilder entry point and used to create one
    // retained component for an activity.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Lists no modules, so a ServiceC offers only what SingletonC already binds.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * The service component manager gets this builder from SingletonC through
     * ServiceCBuilderModule's binding.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Module-free like ServiceC; every binding it offers comes from FragmentC and the components
   * above it.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * FragmentC hands this builder out through its ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Module-free and placed directly under ActivityC, so views built with it cannot reach
   * fragment-level bindings.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * Returned by ActivityC's view-builder entry point through ViewCBuilderModule's binding.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Fragment-level component. It installs ViewWithFragmentCBuilderModule so that views inside a
   * fragment get a child of this component, and its FragmentEntryPoint supplies the fragment's
   * default view-model factory.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Handed out by ActivityC's FragmentComponentBuilderEntryPoint, so every FragmentC is built
     * from an existing ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }
}
