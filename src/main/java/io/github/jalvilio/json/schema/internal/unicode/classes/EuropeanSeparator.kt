/*
 * Tests a code point against a few single values and two-value runs, after rejecting anything
 * outside 43..65293.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object EuropeanSeparator : CharacterDirectionData {
  val maxCodepoint: Int = 65_293
  val minCodepoint: Int = 43

  override fun contains(cp: Int): Boolean {
    if (cp < minCodepoint || cp > maxCodepoint) {
      return false
    }
    return when {
      cp < 8722 -> {
        when {
          cp < 8314 -> {
            when {
              // Example: 44 falls below 45 and fails the test for 43.
              cp < 45 -> cp == 43
              else -> cp == 45
            }
          }
          cp < 8330 -> cp in 8314..8315
          else -> cp in 8330..8331
        }
      }
      cp < 65122 -> cp == 8722 || cp == 64297
      cp < 65291 -> cp in 65122..65123
      else -> cp == 65291 || cp == 65293
    }
  }
}
