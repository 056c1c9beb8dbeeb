/*
 * Tests membership in a few code point ranges and lone values: a bounds check, then a two-level
 * when whose leaves each test one or two entries.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object ArabicNumber : CharacterDirectionData {
  val maxCodepoint: Int = 69_246
  val minCodepoint: Int = 1536

  override fun contains(cp: Int): Boolean {
    if (cp < minCodepoint || cp > maxCodepoint) {
      return false
    }
    return when {
      cp < 1757 -> {
        when {
          cp < 1632 -> cp in 1536..1541
          else -> cp in 1632..1641 || cp in 1643..1644
        }
      }
      // Two lone values share this leaf, so 2000 returns false.
      cp < 68912 -> cp == 1757 || cp == 2274
      else -> cp in 68912..68921 || cp in 69216..69246
    }
  }
}
