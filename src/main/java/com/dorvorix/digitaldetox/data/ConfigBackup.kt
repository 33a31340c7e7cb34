package com.dorvorix.digitaldetox.data

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.BuildConfig
import com.dorvorix.digitaldetox.features.EmergencyBrakeFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.features.breakDoomScrollingFeatureId
import com.dorvorix.digitaldetox.features.commitmentPasswordFeatureId
import com.dorvorix.digitaldetox.features.disableAppsFeatureId
import com.dorvorix.digitaldetox.features.grayscaleAppsFeatureId
import com.dorvorix.digitaldetox.rules.RuleGroups
import com.dorvorix.digitaldetox.websites.Websites
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.time.LocalDate
import kotlin.system.exitProcess

/**
 * [ConfigBackup] serializes the backed-up [dataStore] preferences into a readable JSON file, so a
 * user can keep a copy of their detox setup or move it to another device.
 *
 * The file carries only what the user configured:
 *
 *  - device-local **runtime state** is left out; and
 *  - **premium state** is left out too, so a settings file never unlocks (or locks) premium.
 *
 * `isBackedUp` treats a key as backed up unless it is known to be device-local. A
 * [Preferences.Key] carries no static type, so the file stores each value's type next to it.
 */
object ConfigBackup {

    /** MIME type for the JSON backup file. */
    const val MIME_TYPE = "application/json"

    private const val FORMAT_VERSION = 1
    private const val TYPE_STRING: String = "string"

    private const val KEY_TYPE = "type"
    private const val KEY_VALUE = "value"
    private const val KEY_CREATED_AT = "createdAt"
    private const val KEY_APP_VERSION_NAME = "appVersionName"
    private const val KEY_APP_VERSION_CODE = "appVersionCode"
    private const val KEY_VERSION = "formatVersion"
    private const val KEY_VALUES = "values"
    /**
     * Comma-separated list of rule group ids, as split in preview.
     */
    private const val RULE_GROUPS_ORDER = "ruleGroups_order"
    private const val RULE_GROUPS_VERSION = "ruleGroups_version"

    private const val TYPE_BOOLEAN = "boolean"
    private const val TYPE_INT = "int"
    private const val TYPE_LONG = "long"
    private const val TYPE_FLOAT = "float"
    private const val TYPE_DOUBLE = "double"
    private const val TYPE_STRING_SET = "stringSet"

    /** Keys that are never written to a backup file. */
    private val EXCLUDED_KEYS: Set<String> = setOf(
        // Premium state never comes from a settings file.
        "premium_unlocked",
        // A pending onboarding step.
        "onboarding_pendingFeatureActivations",
        // The one-time accessibility-disclosure flag.
        "accessibilityService_disclosureAccepted"
    )

    /** Device-local key namespaces that are not backed up. */
    private val EXCLUDED_PREFIXES: List<String> = listOf(
        // Commitment password state.
        "${commitmentPasswordFeatureId}_",
        "AppSuspender_",
        // Premium nudge history.
        "premium_nudge_",
        "review_request_",
        // Minimal Launcher widget state.
        "minimal_launcher_widget_",
        // The widget appearance of this install.
        "widget_style_",
        // Anchors of the trusted clock, which belong to this device.
        "trustedClock_",
        // Accessibility settings the grayscale feature changed: device state, not user configuration.
        "${grayscaleAppsFeatureId}_daltonizerApplied",
        "${grayscaleAppsFeatureId}_defaultDaltonizer",
        "${grayscaleAppsFeatureId}_extraDimApplied"
    )

    /** Device-local key suffixes that are not backed up, over every feature's namespace. */
    private val EXCLUDED_SUFFIXES: List<String> = listOf(
        // Live screen time budget state, not configuration.
        "_usedUpScreenTime",
        "_budgetWindow"
    )

    /** A convenient file name for the backup. */
    fun suggestedFileName(): String = "detoxdroid-settings-${LocalDate.now()}.json"

    /**
     * Whether a settings key goes into the backup: every key unless it is known to hold
     * per-device state.
     */
    fun isBackedUp(keyName: String): Boolean {
        // Any single match excludes the key, so the order of these checks does not matter.
        if (keyName in EXCLUDED_KEYS) return false
        if (keyName in EmergencyBrakeFeature.runningStateKeys) return false
        if (EXCLUDED_PREFIXES.any { keyName.startsWith(it) }) return false
        if (EXCLUDED_SUFFIXES.any { keyName.endsWith(it) }) return false
        return true
    }

    /** Serializes the current settings to the JSON backup file. */
    suspend fun export(): String = serialize(currentValues())

    private suspend fun currentValues(): Map<String, Any> {
        // Takes one snapshot of the store, so the filtered map is consistent.
        val preferences = dataStore.data.first()
        return preferences.asMap()
            .filterKeys { isBackedUp(it.name) }
            .mapKeys { (key, _) -> key.name }
    }

    /**
     * A summary of restoring [json] onto the current settings: what it contains and what would
     * change, so the UI can show the user what a restore affects before it runs.
     */
    suspend fun preview(json: String): Preview {
        val file = read(json)
        val current = currentValues()
        // The file's keys go through the same exclusion as the export, so a file cannot set
        // device-local or premium keys.
        val values = file.values
            .filterKeys { isBackedUp(it) }
            .let { applicable(it, current) }
        // Settings keys start with their feature id, so grouping the keys by their first segment
        // gives the features the file touches.
        val knownFeatureIds = FeaturesProvider.featureList.map { it.id }.toSet()
        // A key without an underscore maps to itself, and "ruleGroups_order" maps to "ruleGroups".
        val valuesByFeature = values.keys.groupBy(::featureIdOf)
        // Splitting an empty string yields one blank id, which the filter drops; an id is kept
        // only if the file has at least one key with its prefix.
        val groupIds = (values[RULE_GROUPS_ORDER] as? String).orEmpty().split(",")
            .filter { it.isNotBlank() && values.keys.any { key -> key.startsWith("${it}_") } }
        // appCount stays null when the file has no exceptions set, while websiteCount falls back
        // to 0.
        val groups = groupIds.map { id ->
            FeatureSummary(
                featureId = id, titleRes = null,
                isActivated = values["${id}_isActivated"] as? Boolean,
                appCount = (values["${id}_exceptions"] as? Set<*>)?.filterIsInstance<String>()?.let { Websites.appsOf(it).size },
                websiteCount = (values["${id}_exceptions"] as? Set<*>)?.filterIsInstance<String>()?.let { Websites.websitesOf(it).size } ?: 0,
                name = values["${id}_name"] as? String
            )
        }
        // Features follow the order of FeaturesProvider.featureList, not the order in the file.
        val features = FeaturesProvider.featureList.filter { it.id in valuesByFeature }.map { feature ->
            FeatureSummary(
                featureId = feature.id, titleRes = feature.texts.title,
                isActivated = values["${feature.id}_isActivated"] as? Boolean,
                appCount = (values["${feature.id}_exceptions"] as? Set<*>)?.filterIsInstance<String>()?.let { Websites.appsOf(it).size },
                websiteCount = (values["${feature.id}_exceptions"] as? Set<*>)?.filterIsInstance<String>()?.let { Websites.websitesOf(it).size } ?: 0
            )
        }
        // A key is counted once even if it starts with more than one group id.
        val ruleGroupKeys = values.keys.count { key -> groupIds.any { key.startsWith("${it}_") } }
        // Rule group keys and the rule group bookkeeping are not counted as other settings.
        val otherSettings = valuesByFeature
            .filterKeys { it !in knownFeatureIds }.values.sumOf { it.size } -
            ruleGroupKeys -
            (if (RULE_GROUPS_ORDER in values) 1 else 0) -
            (if (RULE_GROUPS_VERSION in values) 1 else 0)
        // A key the device does not hold counts as a change, because null never equals a value.
        val changes = values.count { (key, value) -> current[key] != value }
        return Preview(file, values, groups + features, otherSettings, changes)
    }

    /**
     * Writes [values] to the settings. Restoring a snapshot that never saw rule groups removes
     * the current rule groups and their order first and resets the rule group version. Returns
     * how many values were written.
     */
    suspend fun import(values: Map<String, Any>): Int {
        // An empty map returns before editing, so the current rule groups are not removed.
        if (values.isEmpty()) return 0
        var written = 0
        dataStore.editLocked { preferences ->
            if (isFromBeforeGroups(values)) {
                preferences.asMap().keys
                    .filter { RuleGroups.isGroupId(it.name) || it.name == RULE_GROUPS_ORDER }
                    .forEach { preferences.remove(it) }
                // Resets the version only when the snapshot predates rule groups.
                preferences[intPreferencesKey(RULE_GROUPS_VERSION)] = 0
            }
            for ((name, value) in values) {
                // Values of a type keyFor does not know are skipped and not counted.
                val key = keyFor(name, value) ?: continue
                // The key type is chosen from the value's own class, so the value matches the key
                // it is stored under.
                @Suppress("UNCHECKED_CAST")
                preferences[key as Preferences.Key<Any>] = value
                written++
            }
        }
        return written
    }

    /** A snapshot from before rule groups knows neither `ruleGroups_version` nor `_order`. */
    private fun isFromBeforeGroups(values: Map<String, Any>): Boolean =
        RULE_GROUPS_VERSION !in values &&
            RULE_GROUPS_ORDER !in values &&
            values.keys.any { key ->
                listOf(grayscaleAppsFeatureId, disableAppsFeatureId, breakDoomScrollingFeatureId)
                    .any { featureId ->
                        key == "${featureId}_exceptions" ||
                            key == "${featureId}_scheduleRules" ||
                            key == "${featureId}_isActivated"
                    }
            }

    /**
     * Which of [fileValues] survive the import onto a device holding [current]: a key the device
     * already holds must keep the value type the device uses for it; other keys pass.
     */
    internal fun applicable(fileValues: Map<String, Any>, current: Map<String, Any>): Map<String, Any> =
        fileValues.filter { (key, value) ->
            // Any set matches any set; every other type must match exactly.
            val currentValue = current[key]
            (currentValue == null ||
                if (value is Set<*>) currentValue is Set<*> else currentValue.javaClass == value.javaClass)
        }

    /** The feature id part of a settings key (everything before the first underscore). */
    private fun featureIdOf(keyName: String): String = keyName.substringBefore('_')

    /** What [preview] learned from the file, and how it compares to the current settings. */
    class Preview(
        /** The contents of the file. */
        val file: BackupFile,
        /** What would actually be restored: the file's preferences that fit this device. */
        val values: Map<String, Any>,
        /** The features or rule groups whose configuration the file sets. */
        val features: List<FeatureSummary>,
        /** How many other settings the file sets. */
        val otherSettings: Int,
        /** How many of the file's values differ from the current ones. */
        val changes: Int,
    ) {
        /** Whether the file was written by a newer app version than this one. */
        val isFromNewerVersion: Boolean
            get() = (file.appVersionCode ?: 0) > BuildConfig.VERSION_CODE
    }

    /** The restorable part of a feature or rule group's settings as the file sets them. */
    data class FeatureSummary(
        /** The feature ID or rule group ID. */
        val featureId: String,
        /** The string resource for the feature's title, or null for rule groups (they have names). */
        @StringRes val titleRes: Int?,
        /** Whether the feature is activated. */
        val isActivated: Boolean?,
        /** The number of apps in the exception list. */
        val appCount: Int?,
        /** The number of websites in the exception list. */
        val websiteCount: Int = 0,
        /** The user-chosen name, for rule groups. */
        val name: String? = null,
    )

    class BackupFile(
        val createdAt: LocalDate?,
        val appVersionName: String?,
        val appVersionCode: Int?,
        val values: Map<String, Any>,
    )

    // region JSON
    //
    // Every value is stored together with its type, so it reads back as the same type.

    internal fun serialize(
        values: Map<String, Any>,
        appVersionName: String = BuildConfig.VERSION_NAME,
        appVersionCode: Int = BuildConfig.VERSION_CODE
    ): String {
        /**
         * Each value becomes an object holding "type" and "value", which read maps back to the
         * same Kotlin type.
         */
        val valuesJson = JSONObject()
        for ((name, value) in values) {
            val entry = JSONObject()
            when (value) {
                is Boolean -> entry.put(KEY_TYPE, TYPE_BOOLEAN).put(KEY_VALUE, value)
                is Int -> entry.put(KEY_TYPE, TYPE_INT).put(KEY_VALUE, value)
                is Long -> entry.put(KEY_TYPE, TYPE_LONG).put(KEY_VALUE, value)
                is Float -> entry.put(KEY_TYPE, TYPE_FLOAT).put(KEY_VALUE, value.toDouble())
                is Double -> entry.put(KEY_TYPE, TYPE_DOUBLE).put(KEY_VALUE, value)
                is String -> entry.put(KEY_TYPE, TYPE_STRING).put(KEY_VALUE, value)
                is Set<*> -> {
                    // Set elements are written with toString, so every set reads back as a set of
                    // strings.
                    entry.put(KEY_TYPE, TYPE_STRING_SET)
                        .put(KEY_VALUE, JSONArray(value.map { it.toString() }))
                }
                else -> continue // Not fully typed – cannot round-trip
            }
            // Only values whose type was handled reach here; the continue above skips the rest.
            valuesJson.put(name, entry)
        }
        /**
         * createdAt is an ISO date, which read parses with LocalDate.parse.
         */
        return JSONObject()
            .put(KEY_VERSION, FORMAT_VERSION)
            .put(KEY_CREATED_AT, LocalDate.now().toString())
            .put(KEY_APP_VERSION_NAME, appVersionName)
            .put(KEY_APP_VERSION_CODE, appVersionCode)
            .put(KEY_VALUES, valuesJson)
            .toString(2)
    }

    internal fun read(json: String): BackupFile {
        // Any parse error is rethrown as IllegalArgumentException, with the JSON error as its
        // cause.
        val root = runCatching { JSONObject(json) }
            .getOrElse { throw IllegalArgumentException("not a DetoxDroid settings file", it) }
        // Valid JSON without a "values" object is rejected the same way.
        val valuesJson = root.optJSONObject(KEY_VALUES)
            ?: throw IllegalArgumentException("not a DetoxDroid settings file")
        val values = mutableMapOf<String, Any>()
        for (name in valuesJson.keys()) {
            // Entries that are not JSON objects are skipped.
            val entry = valuesJson.optJSONObject(name) ?: continue
            // A missing or unknown type gives no known tag, so the entry is skipped by the else
            // branch and does not fail the read.
            val value: Any = when (entry.optString(KEY_TYPE)) {
                // The getters throw JSONException when the value is missing or cannot be
                // converted, so one broken typed entry fails the whole read.
                TYPE_BOOLEAN -> entry.getBoolean(KEY_VALUE)
                TYPE_INT -> entry.getInt(KEY_VALUE)
                TYPE_LONG -> entry.getLong(KEY_VALUE)
                // Reverses the widening in serialize: a Float is written as a double, so 0.5f is
                // stored as 0.5 and reads back as 0.5f.
                TYPE_FLOAT -> entry.getDouble(KEY_VALUE).toFloat()
                TYPE_DOUBLE -> entry.getDouble(KEY_VALUE)
                TYPE_STRING -> entry.getString(KEY_VALUE)
                TYPE_STRING_SET -> {
                    val array = entry.getJSONArray(KEY_VALUE)
                    (0 until array.length()).mapTo(linkedSetOf()) { array.getString(it) }
                }
                else -> continue // Unknown type – skip rather than fail
            }
            values[name] = value
        }
        return BackupFile(
            createdAt = root.optString(KEY_CREATED_AT).takeIf { it.isNotEmpty() }
                ?.let { runCatching { LocalDate.parse(it) }.getOrNull() },
            appVersionName = root.optString(KEY_APP_VERSION_NAME).takeIf { it.isNotEmpty() },
            appVersionCode = if (root.has(KEY_APP_VERSION_CODE)) root.optInt(KEY_APP_VERSION_CODE) else null,
            values = values
        )
    }

    private fun keyFor(name: String, value: Any): Preferences.Key<*>? = when (value) {
        is Boolean -> booleanPreferencesKey(name)
        is Int -> intPreferencesKey(name)
        is Long -> longPreferencesKey(name)
        is Float -> floatPreferencesKey(name)
        is Double -> doublePreferencesKey(name)
        is String -> stringPreferencesKey(name)
        is Set<*> -> stringSetPreferencesKey(name)
        else -> null
    }

    /**
     * Starts the launcher activity afresh and kills the process, so the restored settings take
     * effect.
     */
    fun restartApp(context: Context) {
        // If there is no launch intent, or starting it fails, the process still exits below.
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            ?.let { runCatching { context.startActivity(it) }.onFailure { Timber.w(it, "Could not relaunch after the import") } }
        // Always reached, so the caller never returns from restartApp.
        exitProcess(0)
    }

    // endregion
}
