/*
 * Holds BindsModule's lazy map key for CommitmentPasswordViewModel as a fully qualified class-name
 * string. keepFieldType is typed as that view model.
 */
package com.dorvorix.digitaldetox.ui.screens.feature.commitment_password;

public final class CommitmentPasswordViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static CommitmentPasswordViewModel keepFieldType;

  public static String lazyClassKeyName = "com.dorvorix.digitaldetox.ui.screens.feature.commitment_password.CommitmentPasswordViewModel";
}
