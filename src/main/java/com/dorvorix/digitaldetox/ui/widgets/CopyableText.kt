/*
 * A tonal surface holds the selectable text next to a copy button at its end. All the clipboard
 * work happens inside the button's click, so nothing is kept between taps, and each tap builds a
 * fresh clip from the current text.
 */
package com.dorvorix.digitaldetox.ui.widgets

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * Selectable monospace [text] with a copy button. The button, described by [messageTitle], puts
 * the text on the clipboard under that label and toasts [messageText]. A [sensitive] text (a
 * password) is marked so, which keeps the system from showing it in its clipboard preview.
 */
@Composable
fun CopyableText(
    text: String,
    messageTitle: String,
    messageText: String,
    modifier: Modifier = Modifier,
    sensitive: Boolean = false,
) {
    // The context is read here, during composition, because a CompositionLocal cannot be read
    // inside the click lambda.
    val context = LocalContext.current
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHighest,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the text take all the width the button leaves, so a long text wraps
            // instead of pushing the button off the row. There is no end padding because the
            // button follows directly.
            SelectionContainer(modifier = Modifier.weight(1f).padding(start = 16.dp, top = 12.dp, bottom = 12.dp)) {
                Text(text, fontFamily = FontFamily.Monospace)
            }
            IconButton(onClick = {
                val clip = ClipData.newPlainText(messageTitle, text)
                if (sensitive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The sensitive flag only exists from API 33 (TIRAMISU), hence the version
                    // check; on older systems a sensitive text is copied unmarked.
                    clip.description.extras = PersistableBundle().apply {
                        putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                    }
                }
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
                Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show()
            }) {
                // messageTitle is both the clip label and the button's description for screen
                // readers.
                Icon(Icons.Default.ContentCopy, contentDescription = messageTitle)
            }
        }
    }
}
