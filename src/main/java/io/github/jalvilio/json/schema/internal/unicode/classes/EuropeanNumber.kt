/*
 * Decides membership in a fixed set of inclusive ranges and single values. A bounds check comes
 * first, then threshold splits route each input to exactly one leaf test.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object EuropeanNumber : CharacterDirectionData {
  val maxCodepoint: Int = 130_041
  val minCodepoint: Int = 48

  override fun contains(cp: Int): Boolean {
    if (cp < minCodepoint || cp > maxCodepoint) {
      return false
    }
    return when {
      cp < 8320 -> {
        when {
          cp < 1776 -> {
            when {
              cp < 178 -> cp in 48..57
              // Example: 180 goes <8320, <1776, not <178, then <185, and fails 178..179, so 180
              // through 184 return false.
              cp < 185 -> cp in 178..179
              else -> cp == 185
            }
          }
          cp < 8304 -> cp in 1776..1785
          cp < 8308 -> cp == 8304
          else -> cp in 8308..8313
        }
      }
      cp < 66273 -> {
        when {
          cp < 9352 -> cp in 8320..8329
          cp < 65296 -> cp in 9352..9371
          else -> cp in 65296..65305
        }
      }
      cp < 127232 -> {
        when {
          cp < 120782 -> cp in 66273..66299
          else -> cp in 120782..120831
        }
      }
      cp < 130032 -> cp in 127232..127242
      else -> cp in 130032..130041
    }
  }
}
