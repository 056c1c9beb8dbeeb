/*
 * Matches exactly one code point, 8296; every other integer returns false.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object FirstStrongIsolate : CharacterDirectionData {
  override fun contains(cp: Int): Boolean = cp == 8296
}
