package com.dorvorix.digitaldetox.feature_types

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty

/**
 * A feature of the app: what it is called, how it looks, its settings, and what it does while it
 * runs. Features are singletons compared by identity.
 *
 * Its settings are kept under keys that start with its [id] and an underscore.
 */
abstract class Feature {
    /**
     * Set here, before a subclass initialises, so the subclass can build its keys from it.
     */
    val id: String = createId(javaClass)

    abstract val texts: FeatureTexts

    @get:DrawableRes
    abstract val iconRes: Int

    /** The feature's own settings, drawn on its screen. */
    abstract val settingsContent: @Composable () -> Unit

    /** Whether the user switched the feature on. */
    open var isActivated by DataStoreProperty(booleanPreferencesKey("${id}_isActivated"), false)

    /** The feature starts acting, e.g. when a group that uses it is switched on. */
    open fun onStart(context: Context) {}

    /** The feature stops acting and undoes what it did, e.g. when it is paused. */
    open fun onPause(context: Context) {}

    companion object {
        /**
         * The id of a feature class: its simple name. It holds no underscore, since settings keys
         * are split at the first one, and does not start with the rule group prefix.
         */
        fun createId(featureClass: Class<*>): String = featureClass.simpleName
    }
}

/** The title, subtitle and description a feature is presented with. */
class FeatureTexts(
    @StringRes val title: Int,
    @StringRes val subtitle: Int,
    @StringRes val description: Int,
)
