package com.dorvorix.digitaldetox.feature_types

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.dorvorix.digitaldetox.data.DataStoreProperty
import com.dorvorix.digitaldetox.data.DataStorePropertyTransformer
import com.dorvorix.digitaldetox.websites.Websites

/** How a list of apps or websites is read. */
enum class AppExceptionListType {
    /** Everything except what is listed. */
    NOT_LIST,

    /** Only what is listed. */
    ONLY_LIST
}

/**
 * A list of apps and websites something applies to. Apps and website entries (see [Websites]) are
 * kept in one set, and each kind is read with its own [AppExceptionListType].
 */
interface SupportsAppExceptionsFeature {
    var appExceptions: Set<String>
    var appExceptionListType: AppExceptionListType
    var websiteListType: AppExceptionListType

    /** Whether [entry], an app or a website entry, falls under the list. */
    fun appliesTo(entry: String): Boolean {
        val listType = if (Websites.isWebsite(entry)) websiteListType else appExceptionListType
        return (entry in appExceptions) == (listType == AppExceptionListType.ONLY_LIST)
    }

    /** The list stored under the keys of [featureId]. */
    class Impl(
        featureId: String,
        defaultListType: AppExceptionListType = AppExceptionListType.NOT_LIST,
    ) : SupportsAppExceptionsFeature {
        override var appExceptions by DataStoreProperty(
            stringSetPreferencesKey("${featureId}_exceptions"),
            emptySet<String>()
        )
        override var appExceptionListType by DataStoreProperty(
            stringPreferencesKey("${featureId}_exceptionListType"),
            defaultListType,
            DataStorePropertyTransformer.EnumStorePropertyTransformer(AppExceptionListType::class.java)
        )
        override var websiteListType by DataStoreProperty(
            stringPreferencesKey("${featureId}_websiteListType"),
            defaultListType,
            DataStorePropertyTransformer.EnumStorePropertyTransformer(AppExceptionListType::class.java)
        )
    }
}
