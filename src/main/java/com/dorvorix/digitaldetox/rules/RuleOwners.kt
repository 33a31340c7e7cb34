package com.dorvorix.digitaldetox.rules

import com.dorvorix.digitaldetox.DetoxDroidApplication
import com.dorvorix.digitaldetox.feature_types.SupportsAppExceptionsFeature
import com.dorvorix.digitaldetox.feature_types.SupportsScheduleFeature
import com.dorvorix.digitaldetox.features.FeaturesProvider
import com.dorvorix.digitaldetox.workers.ServiceReliabilityScheduler

/**
 * Resolves the ID of a rule owner to either a rule group or a feature, so callers do not have to
 * care which one it is.
 */
object RuleOwners {

    /**
     * A group wins over a feature with the same ID. Null if neither exists or the feature has no
     * app scope.
     */
    fun appScope(id: String): SupportsAppExceptionsFeature? =
        RuleGroups.get(id) ?: (FeaturesProvider.getFeatureById(id) as? SupportsAppExceptionsFeature)

    fun schedule(id: String): SupportsScheduleFeature? =
        RuleGroups.get(id) ?: (FeaturesProvider.getFeatureById(id) as? SupportsScheduleFeature)

    /**
     * An ID matching neither a group nor a feature counts as disabled.
     */
    fun isEnabled(id: String): Boolean = RuleGroups.get(id)?.isEnabled
        ?: FeaturesProvider.getFeatureById(id)?.isActivated ?: false

    /**
     * Groups are refreshed together. A feature is started or stopped and its next schedule
     * boundary rescheduled. Unknown IDs do nothing.
     */
    fun onChanged(id: String) {
        if (RuleGroups.get(id) != null) {
            RuleGroups.onChanged()
        } else {
            val feature = FeaturesProvider.getFeatureById(id) ?: return
            FeaturesProvider.startOrStopFeature(feature)
            ServiceReliabilityScheduler.scheduleNextScheduleBoundary(DetoxDroidApplication.appContext)
        }
    }
}
