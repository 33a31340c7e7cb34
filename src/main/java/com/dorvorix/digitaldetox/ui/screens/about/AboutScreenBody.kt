/*
 * Draws the about screen's header as one lazy-list item. A launcher icon, the app name, a version
 * line and a short summary are stacked and centred in a padded column. Only the version line
 * reacts to input: its taps go to the countdown object the body is built with, so any response to
 * repeated taps is handled there.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/**
 * The tap handler comes in through the constructor, so the same instance serves as both the
 * pointerInput key and the onTap callback.
 */
private class AboutScreenBody(private val versionTaps: VersionTapCountdown) :
    BodyProvider {
    @Composable
    override fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp, horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null description marks the icon as decorative, because the app name text right
            // below it already identifies it.
            Image(
                painter = painterResource(R.drawable.ic_launcher_foreground_cropped),
                contentDescription = null,
                modifier = Modifier.size(84.dp)
            )
            Text(
                text = stringResource(R.string.app_displayName),
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            // Keying pointerInput on versionTaps restarts the tap detector when a different
            // countdown is passed in. With a constant key, taps would keep going to the old
            // handler.
            Text(
                text = stringResource(R.string.about_version, "3.1.0"),
                modifier = Modifier.pointerInput(versionTaps) { detectTapGestures(onTap = versionTaps) },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = stringResource(R.string.about_summary),
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
