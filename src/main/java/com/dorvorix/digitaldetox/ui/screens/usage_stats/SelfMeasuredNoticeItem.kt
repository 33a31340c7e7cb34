/*
 * Draws one lazy-list card with an info icon, the usageStats_selfMeasured text and a button
 * labelled with the onboarding_usageAccess_grant string. The instance holds a Context and is
 * called like a composable function with a LazyItemScope. Clicking the button runs an
 * OpenUsageAccessAction built from that Context. The action is kept across recompositions with
 * remember, keyed on the Context.
 */
package com.dorvorix.digitaldetox.ui.screens.usage_stats

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R

internal class SelfMeasuredNoticeItem(
    private val context: Context,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = CARD_SHAPE
        ) {
            // padding(12.dp, 10.dp) means 12dp on the left and right and 10dp on the top and
            // bottom inside the card.
            Column(
                modifier = Modifier.padding(12.dp, 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The icon is decorative: with a null contentDescription, accessibility
                    // services skip it and rely on the text beside it.
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.usageStats_selfMeasured),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Keying remember on context keeps the same action instance, and so the same
                // onClick, across recompositions. A new instance is built only when a different
                // Context is passed in.
                val onClick = remember(context) { OpenUsageAccessAction(context) }
                // The 8dp top padding separates the button from the icon-and-text row above it.
                OutlinedButton(
                    onClick = onClick,
                    modifier = Modifier.padding(top = 8.dp)
                ) {
                    Text(stringResource(R.string.onboarding_usageAccess_grant))
                }
            }
        }
    }
}
