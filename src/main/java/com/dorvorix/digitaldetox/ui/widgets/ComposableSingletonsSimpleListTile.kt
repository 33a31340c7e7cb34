package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSimpleListTile {
    /**
     * One shared no-op instance, so default slots need no new lambda.
     */
    val lambda1482452762: @Composable () -> Unit = { simpleListTileEmptyContent() }
}
