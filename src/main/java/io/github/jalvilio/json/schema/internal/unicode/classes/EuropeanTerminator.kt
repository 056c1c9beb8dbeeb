/*
 * Answers whether a code point belongs to a fixed set of ranges and lone values. Values outside
 * 35..123647 are rejected first. Nested when blocks then split the sorted entries so each input
 * reaches exactly one leaf test.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object EuropeanTerminator : CharacterDirectionData {
  val maxCodepoint: Int = 123_647
  val minCodepoint: Int = 35

  override fun contains(cp: Int): Boolean {
    if (cp < minCodepoint || cp > maxCodepoint) {
      return false
    }
    return when {
      cp < 8240 -> {
        when {
          cp < 2546 -> {
            when {
              cp < 1423 -> {
                when {
                  // Example: 36 passes <8240, <2546, <1423 and <162, and matches 35..37.
                  cp < 162 -> cp in 35..37
                  cp < 176 -> cp in 162..165
                  else -> cp in 176..177
                }
              }
              cp < 1545 -> cp == 1423
              cp < 1642 -> cp in 1545..1546
              else -> cp == 1642
            }
          }
          cp < 3065 -> {
            when {
              cp < 2555 -> cp in 2546..2547
              cp < 2801 -> cp == 2555
              else -> cp == 2801
            }
          }
          cp < 3647 -> cp == 3065
          cp < 6107 -> cp == 3647
          else -> cp == 6107
        }
      }
      cp < 65129 -> {
        when {
          cp < 8723 -> {
            when {
              cp < 8352 -> cp in 8240..8244
              cp < 8494 -> cp in 8352..8383
              else -> cp == 8494
            }
          }
          cp < 43064 -> cp == 8723
          cp < 65119 -> cp in 43064..43065
          else -> cp == 65119
        }
      }
      cp < 65509 -> {
        when {
          cp < 65283 -> cp in 65129..65130
          cp < 65504 -> cp in 65283..65285
          else -> cp in 65504..65505
        }
      }
      cp < 73693 -> cp in 65509..65510
      // The upper bound 123647 is itself the last entry, handled by the final else; 123646 lands
      // here and fails 73693..73696.
      cp < 123647 -> cp in 73693..73696
      else -> cp == 123647
    }
  }
}
