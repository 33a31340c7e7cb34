/*
 * Shows a set of choices as Material 3 filter chips laid out by ChipFlowRow. OptionsRow turns each
 * map entry into an OptionChip, marks the value equal to selectedOption as selected and sends
 * clicks back through onOptionSelected. The map's iteration order sets the chip order. Chips are
 * enabled only when enabled is true and LocalSettingsLocked is false.
 */
package com.dorvorix.digitaldetox.ui.widgets

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dorvorix.digitaldetox.ui.screens.feature.LocalSettingsLocked

/**
 * A row of filter chips, one per option. The keys of [options] are string resource ids used as
 * labels, the values are the options passed to [onOptionSelected].
 */
@Composable
fun OptionsRow(
    options: Map<Int, Any>,
    selectedOption: Any,
    onOptionSelected: (Any) -> Unit,
    enabled: Boolean = true
) {
    // chips are disabled while the settings are locked
    val effectivelyEnabled = if (enabled) !LocalSettingsLocked.current else false
    ChipFlowRow {
        // Selection uses equals, so no chip is checked when nothing matches, and every equal value
        // shows as selected. An empty map gives an empty row.
        options.forEach { (optionStringRes, option) ->
            OptionChip(
                stringResource(optionStringRes),
                option == selectedOption,
                effectivelyEnabled,
                { onOptionSelected(option) }
            )
        }
    }
}

@Composable
fun OptionChip(
    label: String,
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Only the selected chip gets the check icon; selected chips use the primary color with
    // onPrimary label and icon.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        enabled = enabled,
        leadingIcon = if (selected) {
            { Icon(Icons.Filled.Check, contentDescription = null) }
        } else null,
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimary,
            selectedLeadingIconColor = MaterialTheme.colorScheme.onPrimary
        )
    )
}
