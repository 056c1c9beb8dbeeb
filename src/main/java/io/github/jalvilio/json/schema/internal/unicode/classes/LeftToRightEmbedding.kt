/*
 * Matches exactly one code point, 8234; every other integer returns false.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object LeftToRightEmbedding : CharacterDirectionData {
  override fun contains(cp: Int): Boolean = cp == 8234
}
