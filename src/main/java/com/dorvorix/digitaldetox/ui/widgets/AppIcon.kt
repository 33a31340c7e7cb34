package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import com.dorvorix.digitaldetox.util.appIconBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The launcher icon of the app with package name [id], [size] square. It is loaded off the main
 * thread; until then, and for an app that is not installed, a generic app icon stands in.
 */
@Composable
fun AppIcon(id: String, size: Dp, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val sizePx = with(LocalDensity.current) { size.roundToPx() }
    val icon by produceState<ImageBitmap?>(null, id, sizePx) {
        value = withContext(Dispatchers.IO) { appIconBitmap(context, id, sizePx)?.asImageBitmap() }
    }
    icon?.let { Image(bitmap = it, contentDescription = null, modifier = modifier.size(size)) }
        ?: Icon(
            Icons.Default.Android,
            contentDescription = null,
            modifier = modifier.size(size),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
}
