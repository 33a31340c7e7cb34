package com.dorvorix.digitaldetox.rules

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import com.dorvorix.digitaldetox.R
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.dataStore
import com.dorvorix.digitaldetox.data.loadValue
import com.dorvorix.digitaldetox.feature_types.AppExceptionListType
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.feature_types.SupportsScheduleFeature
import com.dorvorix.digitaldetox.features.breakDoomScrollingFeatureId
import com.dorvorix.digitaldetox.features.CommitmentPasswordFeature
import com.dorvorix.digitaldetox.features.disableAppsFeatureId
import com.dorvorix.digitaldetox.features.grayscaleAppsFeatureId
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Moves the rules of the grayscale, disable apps and break doom scrolling features into rule
 * groups, once.
 */
object RuleGroupsMigration {

    /** The version of the data this migration writes. */
    private const val CURRENT_VERSION = 1

    /** The legacy value of a daily screen time which means "no limit". */
    private const val LEGACY_NO_LIMIT = -1L

    /**
     * Migrates once; the version is stored even if the migration fails, so it is not retried.
     */
    fun runIfNeeded(context: Context) {
        // A stored version at or above the current one means this already ran, even if it failed.
        if (RuleGroups.storeVersion >= CURRENT_VERSION) return
        try {
            migrate(context)
        } catch (errored: Throwable) {
            Timber.e(errored, "Could not migrate the feature rules into groups")
        }
        // Written outside the try, so a thrown migration still counts as done and is not retried
        // on the next start.
        RuleGroups.storeVersion = CURRENT_VERSION
    }

    private fun migrate(context: Context) {
        // Never clobber groups which already exist.
        if (RuleGroups.all.isNotEmpty()) return

        // Holds only features whose group was created without throwing; it drives the commitment
        // lock and the logged count.
        val migratedFeatureIds = mutableListOf<String>()

        // Each feature is migrated on its own: if reading one of them errors, this must not keep
        // the others from migrating.

        each(grayscaleAppsFeatureId) {
            val legacy = LegacyRules(grayscaleAppsFeatureId, AppExceptionListType.NOT_LIST)
            if (legacy.isConfigured) {
                RuleGroups.create {
                    name = context.getString(R.string.ruleGroups_migrated_gray)
                    copyScope(legacy)
                    val allowance = legacyMs("${grayscaleAppsFeatureId}_allowedDailyColorScreenTime", 0)
                    // A stored 1_800_000 gives a 30-minute budget and gray after 30 minutes. A
                    // missing, zero or negative value sets no budget and gray from the start.
                    if (allowance > 0) {
                        budgetMs = allowance
                        grayAfterMs = allowance
                    } else {
                        grayAfterMs = 0
                    }
                }
                migratedFeatureIds += grayscaleAppsFeatureId
            }
        }

        each(disableAppsFeatureId) {
            // The stored list type is ignored: these rules always migrate as ONLY_LIST.
            val legacy = LegacyRules(
                disableAppsFeatureId,
                AppExceptionListType.ONLY_LIST,
                forcedListType = AppExceptionListType.ONLY_LIST
            )
            if (legacy.isConfigured) {
                RuleGroups.create {
                    name = context.getString(R.string.ruleGroups_migrated_locked)
                    copyScope(legacy)
                    waitBeforeOpeningMs = legacyMs("${disableAppsFeatureId}_waitBeforeOpening", 0)
                    val allowance = legacyMs("${disableAppsFeatureId}_allowedDailyScreenTime", 0)
                    // -1 never locks. A stored 600_000 gives a 10-minute budget, then locks. Zero
                    // or any other negative locks without setting a budget.
                    when {
                        allowance == LEGACY_NO_LIMIT -> locks = false
                        allowance > 0 -> {
                            budgetMs = allowance
                            locks = true
                        }
                        else -> locks = true
                    }
                }
                migratedFeatureIds += disableAppsFeatureId
            }
        }

        each(breakDoomScrollingFeatureId) {
            val legacy = LegacyRules(breakDoomScrollingFeatureId, AppExceptionListType.ONLY_LIST)
            if (legacy.isConfigured) {
                RuleGroups.create {
                    name = context.getString(R.string.ruleGroups_migrated_scrollBreaks)
                    copyScope(legacy)
                    // Unset gives 3 minutes. Values under 1 minute are raised: 30_000 becomes
                    // 60_000.
                    scrollBreakAfterMs = legacyMs("${breakDoomScrollingFeatureId}_timeUntilWarning",
                        TimeUnit.MINUTES.toMillis(3)).coerceAtLeast(TimeUnit.MINUTES.toMillis(1))
                }
                migratedFeatureIds += breakDoomScrollingFeatureId
            }
        }

        // If any migrated feature was locked by the commitment password, the rule groups are
        // locked as well.
        val commitmentLocked = CommitmentPasswordFeature.lockedFeatureIds
        // One locked migrated feature is enough to lock the rule groups.
        if (commitmentLocked.any { migratedFeatureIds.contains(it) }) {
            CommitmentPasswordFeature.lockedFeatureIds = commitmentLocked + RuleGroups.LOCK_ID
        }
        Timber.i("Migrated %d feature rule sets into groups", migratedFeatureIds.size)
    }

    /** Reads the stored settings of a legacy feature. */
    private class LegacyRules(
        featureId: String,
        defaultListType: AppExceptionListType,
        private val forcedListType: AppExceptionListType? = null)
    {
        val scope = SupportsAppExceptionsFeature.Impl(featureId, defaultListType)
        val schedule = SupportsScheduleFeature.Impl(featureId)
        val isActivated: Boolean by DataStoreProperty(
            booleanPreferencesKey("${featureId}_isActivated"),
            false)

        /**
         * A forced type overrides whatever the feature stored.
         */
        val listType: AppExceptionListType get() = forcedListType ?: scope.appExceptionListType

        /**
         * Whether the feature holds anything which has to land in a group.
         */
        val isConfigured: Boolean
            get() = isActivated || scope.appExceptions.isNotEmpty() || schedule.scheduleRules.isNotEmpty()
    }

    private fun RuleGroup.copyScope(legacy: LegacyRules) {
        // A deactivated feature that still has lists or schedules becomes a disabled group.
        isEnabled = legacy.isActivated
        appExceptions = legacy.scope.appExceptions
        appExceptionListType = legacy.listType
        websiteListType = legacy.scope.websiteListType
        scheduleRules = legacy.schedule.scheduleRules
    }

    /** Reads a legacy duration in milliseconds, or [default] if none is stored. */
    private fun legacyMs(key: String, default: Long): Long {
        // A stored value that is not a Long counts as missing.
        return (dataStore.loadValue(longPreferencesKey(key)) as? Long) ?: default
    }

    private fun each(featureId: String, block: () -> Unit) {
        try {
            block()
        } catch (errored: Throwable) {
            Timber.e(errored, "Could not migrate the rules of %s", featureId)
        }
    }
}
