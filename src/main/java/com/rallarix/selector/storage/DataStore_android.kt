/*
 * Builds the app's preferences DataStore in a fixed file, passing the caller's corruption handler,
 * migrations and coroutine scope straight to the factory. The path is built inside the produceFile
 * lambda, so applicationContext is read only when the factory calls it, not when
 * dataStorePreferences runs.
 */
package com.rallarix.selector.storage

import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import com.rallarix.selector.android.applicationContext
import java.io.File
import kotlinx.coroutines.CoroutineScope
import okio.Path.Companion.toPath

private const val dataStoreFileName = "selector_preferences.preferences_pb"
private const val dataStoreDirectory = "datastore"

/**
 * Resolves to filesDir/datastore/selector_preferences.preferences_pb, with the subdirectory
 * carried in the relative child path.
 */
private fun createDataStorePath(): String = File(applicationContext.filesDir, "$dataStoreDirectory/$dataStoreFileName").path

fun dataStorePreferences(
    corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    coroutineScope: CoroutineScope,
    migrations: List<DataMigration<Preferences>>,
): DataStore<Preferences> {
    return PreferenceDataStoreFactory.createWithPath(
        corruptionHandler = corruptionHandler,
        migrations = migrations,
        scope = coroutineScope,
        produceFile = { createDataStorePath().toPath() },
    )
}
