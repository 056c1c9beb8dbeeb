/*
 * Checks a code point against a short list of lone values and small runs, using a bounds check and
 * then comparisons split by thresholds.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object CommonSeparator : CharacterDirectionData {
  val maxCodepoint: Int = 65_306
  val minCodepoint: Int = 44

  override fun contains(cp: Int): Boolean {
    if (cp < minCodepoint || cp > maxCodepoint) {
      return false
    }
    return when {
      cp < 8260 -> {
        when {
          cp < 160 -> {
            when {
              cp < 46 -> cp == 44
              // Example: 47 fails <46, then passes <58 and matches 46..47.
              cp < 58 -> cp in 46..47
              else -> cp == 58
            }
          }
          cp < 1548 -> cp == 160
          cp < 8239 -> cp == 1548
          else -> cp == 8239
        }
      }
      cp < 65109 -> cp == 8260 || cp == 65104 || cp == 65106
      cp < 65294 -> cp == 65109 || cp == 65292
      else -> cp in 65294..65295 || cp == 65306
    }
  }
}
