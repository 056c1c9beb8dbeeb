/*
 * Reads the raw schema resource as text through the application context on every access to
 * jsonSchema, with nothing cached.
 */
package com.rallarix.selector.model

import com.rallarix.selector.R
import com.rallarix.selector.android.applicationContext

internal class JsonInternal {
    internal val jsonSchema: String
        get()  {
            val inputStream = applicationContext.resources
                .openRawResource(R.raw.schema)
            return inputStream.bufferedReader().use { it.readText() }
        }
}
