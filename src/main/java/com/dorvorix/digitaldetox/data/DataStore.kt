package com.dorvorix.digitaldetox.data

import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile
import com.dorvorix.digitaldetox.DetoxDroidApplication
import java.io.File
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val STORE_NAME = "settings"
private val storeScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
private val editMutex = Mutex()

/** The file [dataStore] keeps the preferences in. */
internal val dataStoreFile: File by lazy { DetoxDroidApplication.appContext.preferencesDataStoreFile(STORE_NAME) }

/** The app's one preferences store, usable without a Context. */
val dataStore: DataStore<Preferences> by lazy { preferencesWithCopies(dataStoreFile, storeScope) }

/**
 * A preferences store on [file] whose corrupt file is replaced by the newest readable
 * [PreferencesCopies] copy, which follows every change.
 */
internal fun preferencesWithCopies(file: File, scope: CoroutineScope): DataStore<Preferences> {
    val copies = PreferencesCopies(file.parentFile!!, file.nameWithoutExtension)
    return PreferenceDataStoreFactory.create(
        corruptionHandler = ReplaceFileCorruptionHandler { copies.restore() },
        scope = scope,
        produceFile = { file }
    ).also { copies.follow(it.data, scope) }
}

/** Edits the store; edits made through here never interleave. */
suspend fun DataStore<Preferences>.editLocked(transform: (MutablePreferences) -> Unit) {
    editMutex.withLock { edit { transform(it) } }
}

/** Reads one value synchronously. */
fun <T> DataStore<Preferences>.loadValue(key: Preferences.Key<T>): T? = runBlocking { data.first()[key] }

/** Removes every key whose name starts with [prefix]. */
fun removeKeysWithPrefix(store: DataStore<Preferences>, prefix: String) = runBlocking {
    store.editLocked { preferences ->
        preferences.asMap().keys.filter { it.name.startsWith(prefix) }.forEach { preferences.remove(it) }
    }
}

/** Converts a property's value to the type the store keeps, and back. */
interface DataStorePropertyTransformer<T, S> {
    fun toStore(value: T): S

    /** Null when the stored value means nothing any more; the property then reads its default. */
    fun fromStore(value: S): T?

    class EnumStorePropertyTransformer<E : Enum<E>>(private val enumClass: Class<E>) :
        DataStorePropertyTransformer<E, String> {
        override fun toStore(value: E) = value.name
        override fun fromStore(value: String) = enumClass.enumConstants?.firstOrNull { it.name == value }
    }
}

/** A property kept in [dataStore] under [key], read and written synchronously. */
class DataStoreProperty<T, S>(
    private val key: Preferences.Key<S>,
    private val default: T,
    private val transformer: DataStorePropertyTransformer<T, S>
) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        dataStore.loadValue(key)?.let(transformer::fromStore) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = runBlocking {
        dataStore.editLocked { it[key] = transformer.toStore(value) }
    }
}

/** A property kept in [dataStore] as it is. */
fun <T> DataStoreProperty(key: Preferences.Key<T>, default: T) =
    DataStoreProperty(key, default, object : DataStorePropertyTransformer<T, T> {
        override fun toStore(value: T) = value
        override fun fromStore(value: T) = value
    })
