// Stand-in for the one function this app calls from reimagined-hilt, which the registry does not serve: a Hilt view
// model scoped to a nav host entry, with the entry's arguments in its SavedStateHandle.
package dev.olshevski.navigation.reimagined.hilt

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory

@Composable
inline fun <reified VM : ViewModel> hiltViewModel(
    viewModelStoreOwner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current),
    defaultArguments: Bundle? = null,
): VM {
    val factory = createHiltViewModelFactory(viewModelStoreOwner)
    val extras = remember(viewModelStoreOwner, defaultArguments) {
        MutableCreationExtras(
            (viewModelStoreOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        ).apply { if (defaultArguments != null) set(DEFAULT_ARGS_KEY, defaultArguments) }
    }
    return viewModel(viewModelStoreOwner, factory = factory, extras = extras)
}

@Composable
fun createHiltViewModelFactory(viewModelStoreOwner: ViewModelStoreOwner): ViewModelProvider.Factory? {
    val context = LocalContext.current
    return remember(viewModelStoreOwner) {
        (viewModelStoreOwner as? HasDefaultViewModelProviderFactory)?.let {
            HiltViewModelFactory.createInternal(context.findActivity(), it.defaultViewModelProviderFactory)
        }
    }
}

private fun Context.findActivity(): Activity = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> error("No activity in $this")
}
