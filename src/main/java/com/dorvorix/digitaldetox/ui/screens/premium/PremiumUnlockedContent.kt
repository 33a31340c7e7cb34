package com.dorvorix.digitaldetox.ui.screens.premium

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

/** The sheet once premium is unlocked: thanks, and the ways out. */
@Composable
internal fun PremiumUnlockedContent(onRevokePremium: () -> Unit, onContinue: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.premium_unlocked_title), style = MaterialTheme.typography.headlineSmall)
        Text(
            stringResource(R.string.premium_unlocked_subtitle),
            modifier = Modifier.padding(top = 4.dp),
            color = MaterialTheme.colorScheme.primary,
        )
        Text(
            stringResource(R.string.premium_unlocked_body),
            modifier = Modifier.padding(vertical = 16.dp),
            textAlign = TextAlign.Center,
        )
        Button(onClick = onContinue) { Text(stringResource(R.string.action_done)) }
        TextButton(onClick = onRevokePremium) { Text(stringResource(R.string.premium_action_relock)) }
    }
}
