/*
 * Small floating button, shown inside an AnimatedVisibilityScope, that jumps the log list back to
 * index 0. A tap first sets the shared followNewest flag to true. It then launches the scroll in
 * the supplied coroutine scope, because animateScrollToItem is a suspend function and cannot run
 * directly in the click callback.
 */
package com.dorvorix.digitaldetox.ui.screens.logs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.material3.Icon
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.dorvorix.digitaldetox.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogViewerScrollFab(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val followNewest: MutableState<Boolean>,
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        // The click lambda is remembered with scope and listState as keys, so it is rebuilt only
        // when one of them changes.
        SmallFloatingActionButton(
            onClick = remember(scope, listState) {
                {
                    followNewest.value = true
                    scope.launch { listState.animateScrollToItem(0) }
                }
            },
        ) {
            Icon(
                Icons.Filled.VerticalAlignTop,
                contentDescription = stringResource(R.string.debugLog_newest),
            )
        }
    }
}
