/*
 * Holds two composable lambdas created once as fields, so every caller shares the same instances
 * instead of building new ones.
 */
package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambdas used by SettingsSections.kt
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsSettingsSections {
    /**
     * Each is keyed by its number, marked untracked by the false flag, and cast to a function of
     * Composer and Int.
     */
    val lambda387132420: Function2<Composer, Int, Unit> = composableLambdaInstance(
        387132420, false, `ComposableSingletons$SettingsSectionsKt$lambda$387132420$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    val lambdaMinus1244962040: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1244962040, false, `ComposableSingletons$SettingsSectionsKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}
