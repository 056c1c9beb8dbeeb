/*
 * Tests whether a code point is in a fixed set of ranges and single values. It rejects anything
 * outside 0..917631, then a nested when picks the single leaf test that applies.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object BoundaryNeutral : CharacterDirectionData {
  val maxCodepoint: Int = 917_631
  val minCodepoint: Int = 0

  override fun contains(cp: Int): Boolean {
    if (cp < minCodepoint || cp > maxCodepoint) {
      return false
    }
    return when {
      cp < 8288 -> {
        when {
          cp < 134 -> {
            when {
              // Gap example: 10 takes <14 and fails 0..8, so 9 through 13 all return false.
              cp < 14 -> cp in 0..8
              cp < 127 -> cp in 14..27
              else -> cp in 127..132
            }
          }
          cp < 6158 -> {
            when {
              cp < 173 -> cp in 134..159
              else -> cp == 173
            }
          }
          cp < 8203 -> cp == 6158
          else -> cp in 8203..8205
        }
      }
      cp < 113824 -> {
        when {
          cp < 8298 -> cp in 8288..8292
          cp < 65279 -> cp in 8298..8303
          else -> cp == 65279
        }
      }
      cp < 917505 -> cp in 113824..113827 || cp in 119155..119162
      else -> cp == 917505 || cp in 917536..917631
    }
  }
}
