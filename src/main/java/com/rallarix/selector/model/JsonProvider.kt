package com.rallarix.selector.model

import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.Payload
import com.rallarix.selector.logging.Logger
import io.github.optimumcode.json.schema.ErrorCollector
import io.github.optimumcode.json.schema.JsonSchema
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

internal class JsonProvider(private val logger: Logger) {

    // Registered claims such as iat may sit beside the payload's own keys.
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Reads the JWT payload: it must fit R.raw.schema (else AT12) and decode into a Payload (else
     * AT13, also for text that is no JSON at all).
     * @return the payload, or null when it cannot be used.
     */
    internal fun getPayload(payloadJson: String): Payload? {
        return try {
            val element = json.parseToJsonElement(payloadJson)
            if (!JsonSchema.fromDefinition(JsonInternal().jsonSchema).validate(element, ErrorCollector.EMPTY)) {
                logger.logError(Error.Technical.AT12)
                return null
            }
            json.decodeFromJsonElement<Payload>(element)
        } catch (e: Exception) {
            logger.logError(Error.Technical.AT13)
            null
        }
    }
}
