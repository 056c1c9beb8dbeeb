package com.rallarix.selector.storage

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Stores and retrieves the JWT and its last modified date with the Preferences DataStore API.
 * Should be used as a singleton so that there is only one instance of the DataStore globally.
 */
internal class SelectorDataStore private constructor(
    environment: InternalEnvironment,
    private val logger: Logger
) {
    companion object {
        private var instance: SelectorDataStore? = null

        fun getInstance(
            environment: InternalEnvironment,
            logger: Logger
        ): SelectorDataStore {
            // Only the first call builds the instance. Later calls return it and ignore their
            // environment and logger, so the keys stay bound to the first environment.
            instance = if (instance == null) {
                SelectorDataStore(environment, logger)
            } else {
                instance
            }

            return instance!!
        }
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope.
     */
    private val dataStore: DataStore<Preferences> =
        dataStorePreferences(null, CoroutineScope(Dispatchers.IO + SupervisorJob()), emptyList())

    // Keys for the data stored in preferences data store
    private val keyJwt = createJwtKey(environment)
    private val keyJwtLastModified = createJwtLastModifiedKey(environment)

    /**
     * @param jwt java.lang.String          the JWT to store on the device
     * @return void
     */
    suspend fun setJwt(jwt: String) {
        try {
            dataStore.edit { selectorDataStore ->
                selectorDataStore[keyJwt] = jwt
            } // suspends until data is written
        } catch (e: Exception) {
            // Failures are only logged and not rethrown, so a caller cannot tell that the write
            // did not happen.
            logger.logError(Error.Technical.AT20)
        }
    }

    /**
     * @return java.lang.String?    returns the last saved JWT but can be null if it is not (yet) set, or if it was cleared, or because of a (retrieval) failure
     */
    suspend fun getJwtOrNull(): String? {
        return try {
            dataStore.data.map {
                it[keyJwt]
            }.firstOrNull() // suspends until data is read the first time
        } catch (e: Exception) {
            logger.logError(Error.Technical.AT21)

            // Null covers unset, cleared and read failure alike.
            null
        }
    }

    /**
     * @param timestampMillis java.lang.long          Long value of the last modification of string jwt (millisecond) as time stamp
     * @return void
     */
    suspend fun setJwtLastModifiedDate(timestampMillis: Long) {
        try {
            dataStore.edit { selectorDataStore ->
                selectorDataStore[keyJwtLastModified] = timestampMillis
            } // suspends until data is written
        } catch (e: Exception) {
            logger.logError(Error.Technical.AT22)
        }
    }

    /**
     * @return java.lang.Long                         returns Long of the date the JWT is last modified but is zero if it is not (yet) set, or if it was cleared, or because of a (retrieval) failure
     */
    suspend fun getJwtLastModifiedDate(): Long {
        return try {
            dataStore.data.map {
                it[keyJwtLastModified]
            }.first() ?: 0L // suspends until data is read the first time
        } catch (e: Exception) {
            logger.logError(Error.Technical.AT23)

            // Zero covers unset, cleared and read failure alike, so callers cannot tell them
            // apart.
            0L
        }
    }

    /**
     * Clears the stored JWT and its last modified date for all environments.
     */
    suspend fun clearJwtData() {
        try {
            // One edit call removes every environment's keys in a single atomic write, so no
            // environment is left half cleared.
            dataStore.edit { mutablePreferences ->
                // Remove the keys of all environments so that no environment keeps jwt data
                InternalEnvironment.entries.forEach { environment ->
                    mutablePreferences.remove(createJwtKey(environment))
                    mutablePreferences.remove(createJwtLastModifiedKey(environment))
                }
            }

        } catch (e: Exception) {
            logger.logError(Error.Technical.AT24)
        }
    }

    /**
     * Key names are part of the stored data. Renaming them or changing environmentName leaves
     * existing values unreachable. An environmentName of <name> gives "key_<name>_jwt".
     */
    private fun createJwtKey(environment: InternalEnvironment): Preferences.Key<String> = stringPreferencesKey("key_${environment.environmentName}_jwt")
    private fun createJwtLastModifiedKey(environment: InternalEnvironment): Preferences.Key<Long> = longPreferencesKey("key_${environment.environmentName}_jwt_last_modified")
}
