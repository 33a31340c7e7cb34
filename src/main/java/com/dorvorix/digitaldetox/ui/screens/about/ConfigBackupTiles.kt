/*
 * Shows two settings tiles, one to save the app configuration to a file the user creates and one
 * to restore it from a file the user opens, plus a confirmation dialog that summarises a pending
 * restore. Picking a file starts a coroutine that hands the shared busy and preview states to a
 * helper, so the helpers report results by writing into those states. The restore tile is disabled
 * while the emergency brake is active or any feature is locked by the commitment password. The
 * dialog is shown only while a preview is set, and it stays open until the restore clears that
 * preview.
 */
package com.dorvorix.digitaldetox.ui.screens.about

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.SettingsBackupRestore
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.ConfigBackup
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import kotlinx.coroutines.launch
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Kacheln zum Exportieren und Wiederherstellen der Konfiguration, mit Vorschau
 * vor dem Wiederherstellen. Export und Import laufen über SAF (Nutzer wählt die Datei).
 */
@Composable
fun ConfigBackupTiles() {
    // Captured during composition so the coroutines launched from the picker callbacks can pass it
    // to the helpers.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The state object is kept alongside the delegated var so the suspending helpers can receive
    // it and write the preview themselves.
    val previewState = remember { mutableStateOf<ConfigBackup.Preview?>(null) }
    var preview by previewState
    // Shared the same way as the preview; while true, both tiles are disabled.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState

    // Both token values are only read as remember keys, so any emission from either flow
    // recomputes the lock state below.
    val commitmentToken by CommitmentPasswordFeature.stateToken.collectAsState()
    val brakeToken by EmergencyBrakeFeature.stateToken.collectAsState()
    // isBraking is a plain read that Compose cannot observe, so brakeToken serves as the key
    // that makes it re-run whenever the brake state changes.
    val isBraking = remember(brakeToken) { EmergencyBrakeFeature.isBraking }
    // Wiederherstellen ist gesperrt, solange die Notbremse aktiv ist oder
    // irgendein Feature durch das Commitment-Passwort gesperrt ist.
    val restoreLocked = remember(commitmentToken, isBraking) {
        // The brake check short-circuits the feature scan, and an empty feature list counts as not
        // locked.
        isBraking || FeaturesProvider.featureList.any {
            CommitmentPasswordFeature.isFeatureLocked(it.id)
        }
    }

    // stringResource is composable and cannot run inside launcher callbacks or coroutines, so
    // every message the helpers may show is resolved here and passed in as plain text.
    val exportFailed = stringResource(R.string.about_backup_export_failed)
    val exportSaved = stringResource(R.string.about_backup_export_saved)
    val restoreFailed = stringResource(R.string.about_backup_restore_failed)
    val readFailed = stringResource(R.string.about_backup_restore_readFailed)
    val nothingApplies = stringResource(R.string.about_backup_restore_nothingApplies)

    // The picker proposes the name from ConfigBackup.suggestedFileName(), and the callback gets a
    // null uri when the user cancels.
    val exportLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Setting busy before the coroutine starts disables both tiles at once, before the export
        // begins. Nothing in this composable resets it, so clearing it is left to the helper that
        // receives busyState.
        busy = true
        scope.launch { runExport(exportFailed, context, uri, busyState, exportSaved) }
    }
    val importLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        busy = true
        scope.launch {
            // The dialog appears only if this call sets a preview; it clears busy either way.
            importConfigBackup(context, uri, busyState, nothingApplies, previewState, restoreFailed, readFailed)
        }
    }

    // Export ignores the restore lock and is blocked only while an export or import is running.
    LinkTile(
        icon = Icons.Default.Save,
        title = stringResource(R.string.about_backup_export),
        subtitle = stringResource(R.string.about_backup_export_subtitle),
        enabled = !busy,
        onClick = { exportLauncher.launch(ConfigBackup.suggestedFileName()) },
    )
    // Subtitle precedence matters: braking also makes restoreLocked true, so the brake check comes
    // first. For example, brake active and no feature locked shows the brake subtitle; brake off
    // with one locked feature shows the restore-locked subtitle.
    LinkTile(
        icon = if (restoreLocked) Icons.Default.Lock else Icons.Default.SettingsBackupRestore,
        title = stringResource(R.string.about_backup_restore),
        subtitle = stringResource(
            when {
                isBraking -> R.string.settings_lockedByBrake_subtitle
                restoreLocked -> R.string.about_backup_restore_locked_subtitle
                else -> R.string.about_backup_restore_subtitle
            }
        ),
        enabled = !restoreLocked && !busy,
        onClick = {
            importLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
        },
    )
    // restoring is keyed on the pending preview, so each new preview starts with the confirm and
    // cancel buttons enabled. Dismissal is ignored while restoring is true, so tapping outside the
    // dialog or pressing back cannot close it during a restore.
    preview?.let { pending ->
        val restoring = remember(pending) { mutableStateOf(false) }
        RestorePreviewDialog(
            preview = pending,
            restoring = restoring.value,
            onConfirm = {
                restoring.value = true
                scope.launch {
                    // The restore reports back through the two states; the dialog closes only
                    // when it sets preview to null.
                    restoreSettings(context, readFailed, pending, restoring, previewState)
                }
            },
            onDismiss = { if (!restoring.value) preview = null },
        )
    }
}

/**
 * Reads the DISPLAY_NAME column of the document. The result is null when the query returns no
 * cursor, when the cursor has no rows, or when the query throws, because runCatching turns the
 * exception into null. use closes the cursor on every path.
 */
internal fun displayName(context: Context, uri: Uri): String? = runCatching {
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
}.getOrNull()

/**
 * Both buttons are disabled while restoring is true, so the user can neither confirm twice nor
 * cancel a running restore.
 */
@Composable
private fun RestorePreviewDialog(
    preview: ConfigBackup.Preview,
    restoring: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered so the formatter is built once per dialog rather than on every recomposition; it
    // uses the default locale at that moment.
    val dateFormat = remember { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.about_backup_restore)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The saved-on line appears only when the backup has a creation date. Without an
                // app version it falls back to the label that omits the version.
                val createdAt = preview.file.createdAt
                if (createdAt != null) {
                    val savedLabel = preview.file.appVersionName
                        ?.let { version ->
                            stringResource(
                                R.string.about_backup_preview_saved,
                                dateFormat.format(createdAt), version,
                            )
                        }
                        ?: stringResource(
                            R.string.about_backup_preview_savedUnknownVersion,
                            dateFormat.format(createdAt),
                        )
                    Text(
                        text = savedLabel,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Warning row shown only for backups that the preview marks as coming from a newer
                // version.
                if (preview.isFromNewerVersion) {
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Update,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.tertiary,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = stringResource(R.string.about_backup_preview_newerVersion),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // One row per feature summary, in the order the preview lists them.
                preview.features.forEach { summary -> FeatureRow(summary) }
                // Shown only for a positive count. pluralStringResource receives the count twice:
                // once to choose the plural form and once as the format argument.
                if (preview.otherSettings > 0) {
                    Text(
                        text = pluralStringResource(
                            R.plurals.about_backup_preview_otherSettings,
                            preview.otherSettings, preview.otherSettings,
                        ),
                        modifier = Modifier.padding(top = 4.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
                // Zero changes gets its own sentence instead of the plural resource; for example,
                // 3 changes uses the plural form with 3 inserted.
                Text(
                    text = if (preview.changes == 0) {
                        stringResource(R.string.about_backup_preview_noChanges)
                    } else {
                        pluralStringResource(
                            R.plurals.about_backup_preview_changes,
                            preview.changes, preview.changes,
                        )
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Always shown, whatever the preview contains.
                Text(
                    text = stringResource(R.string.about_backup_preview_excluded),
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = !restoring) {
                RestorePreviewConfirmContent(restoring)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !restoring) {
                // Uses the platform's own cancel label, not an app string.
                Text(stringResource(android.R.string.cancel))
            }
        },
    )
}

/**
 * Builds an optional detail line from up to three parts joined with " · ". A null state or app
 * count is left out, but an app count of 0 is still shown; websites are left out when their count
 * is 0. For example, activated = true, appCount = 3 and websiteCount = 0 give the on label and the
 * 3-apps text, with no website part.
 */
@Composable
private fun FeatureRow(summary: ConfigBackup.FeatureSummary) {
    val details = listOfNotNull(
        summary.isActivated?.let {
            stringResource(if (it) R.string.state_on else R.string.state_off)
        },
        summary.appCount?.let { pluralStringResource(R.plurals.about_backup_preview_apps, it, it) },
        summary.websiteCount.takeIf { it > 0 }
            ?.let { pluralStringResource(R.plurals.about_backup_preview_websites, it, it) },
    ).joinToString(" · ")
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label falls back in order: explicit name, then the resolved title resource, then the
        // raw feature id.
        Text(
            text = summary.name ?: summary.titleRes?.let { stringResource(it) }
                ?: summary.featureId,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A summary with no state, no app count and no websites shows only its name.
        if (details.isNotEmpty()) {
            Text(
                text = details,
                style = MaterialTheme.typography.bodySmall,
                color = if (summary.isActivated == true) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
    }
}
