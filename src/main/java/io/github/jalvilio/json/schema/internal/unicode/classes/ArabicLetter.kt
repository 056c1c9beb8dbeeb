/*
 * Answers whether an integer code point falls in a fixed set of disjoint inclusive ranges and
 * single values, serving as the contains check of CharacterDirectionData. It first rejects
 * anything outside minCodepoint..maxCodepoint. It then walks nested when blocks that split the
 * sorted entries by thresholds, so a lookup takes a handful of comparisons rather than a scan.
 * Each threshold is the first value of the entry after it, so a code point in a gap lands in the
 * branch before and fails that branch's test. The object holds no mutable state, so calls can come
 * in any order.
 */
package io.github.jalvilio.json.schema.internal.unicode.classes

import io.github.jalvilio.json.schema.internal.unicode.CharacterDirectionData

internal object ArabicLetter : CharacterDirectionData {
  /**
   * Largest accepted value. It equals the end of the last range in the final else branch, so the
   * bounds check never cuts a value the tree would accept.
   */
  val maxCodepoint: Int = 126_651
  /**
   * Smallest accepted value, equal to the lone value tested at the leftmost leaf; negative input
   * always fails here.
   */
  val minCodepoint: Int = 1544

  override fun contains(cp: Int): Boolean {
    // This early exit lets the leftmost and rightmost leaves assume cp is already in bounds, so
    // they need no outer guards of their own.
    if (cp < minCodepoint || cp > maxCodepoint) {
      return false
    }
    return when {
      // Top split: values below 126497 hold the wide, spread-out ranges, while above it the set is
      // many short runs and lone values packed close together, so that half is split more finely.
      cp < 126497 -> {
        when {
          cp < 2208 -> {
            when {
              cp < 1765 -> {
                when {
                  cp < 1563 -> {
                    when {
                      cp < 1547 -> cp == 1544
                      cp < 1549 -> cp == 1547
                      else -> cp == 1549
                    }
                  }
                  cp < 1645 -> {
                    when {
                      // Traced example: 1565 passes <1645 and <1566 but fails 1563..1564,
                      // returning false, while 1600 reaches the else and matches 1566..1610.
                      cp < 1566 -> cp in 1563..1564
                      else -> cp in 1566..1610
                    }
                  }
                  cp < 1649 -> cp in 1645..1647
                  else -> cp in 1649..1749
                }
              }
              cp < 1810 -> {
                when {
                  cp < 1786 -> {
                    when {
                      cp < 1774 -> cp in 1765..1766
                      else -> cp in 1774..1775
                    }
                  }
                  cp < 1807 -> cp in 1786..1805
                  else -> cp in 1807..1808
                }
              }
              cp < 1969 -> {
                when {
                  cp < 1869 -> cp in 1810..1839
                  else -> cp in 1869..1957
                }
              }
              else -> {
                when {
                  cp < 2144 -> cp == 1969
                  else -> cp in 2144..2154
                }
              }
            }
          }
          cp < 65142 -> {
            when {
              cp < 64848 -> {
                when {
                  cp < 64336 -> {
                    when {
                      cp < 2230 -> cp in 2208..2228
                      else -> cp in 2230..2247
                    }
                  }
                  cp < 64467 -> cp in 64336..64449
                  else -> cp in 64467..64829
                }
              }
              cp < 65008 -> {
                when {
                  cp < 64914 -> cp in 64848..64911
                  else -> cp in 64914..64967
                }
              }
              cp < 65136 -> cp in 65008..65020
              else -> cp in 65136..65140
            }
          }
          cp < 126065 -> {
            when {
              cp < 69424 -> {
                when {
                  cp < 68864 -> cp in 65142..65276
                  else -> cp in 68864..68899
                }
              }
              cp < 69457 -> cp in 69424..69445
              else -> cp in 69457..69465
            }
          }
          // Two ranges share this leaf; a value such as 126200 sits in the gap 126133..126208 and
          // returns false.
          cp < 126464 -> cp in 126065..126132 || cp in 126209..126269
          else -> {
            when {
              cp < 126469 -> cp in 126464..126467
              else -> cp in 126469..126495
            }
          }
        }
      }
      cp < 126553 -> {
        when {
          cp < 126530 -> {
            when {
              cp < 126505 -> {
                when {
                  cp < 126500 -> cp in 126497..126498
                  cp < 126503 -> cp == 126500
                  else -> cp == 126503
                }
              }
              cp < 126521 -> {
                when {
                  cp < 126516 -> cp in 126505..126514
                  else -> cp in 126516..126519
                }
              }
              cp < 126523 -> cp == 126521
              else -> cp == 126523
            }
          }
          cp < 126541 -> {
            when {
              cp < 126537 -> {
                when {
                  cp < 126535 -> cp == 126530
                  else -> cp == 126535
                }
              }
              cp < 126539 -> cp == 126537
              else -> cp == 126539
            }
          }
          cp < 126548 -> {
            when {
              cp < 126545 -> cp in 126541..126543
              else -> cp in 126545..126546
            }
          }
          cp < 126551 -> cp == 126548
          else -> cp == 126551
        }
      }
      cp < 126580 -> {
        when {
          cp < 126561 -> {
            when {
              cp < 126557 -> {
                when {
                  cp < 126555 -> cp == 126553
                  else -> cp == 126555
                }
              }
              cp < 126559 -> cp == 126557
              else -> cp == 126559
            }
          }
          cp < 126567 -> {
            when {
              cp < 126564 -> cp in 126561..126562
              else -> cp == 126564
            }
          }
          cp < 126572 -> cp in 126567..126570
          else -> cp in 126572..126578
        }
      }
      cp < 126603 -> {
        when {
          cp < 126590 -> {
            when {
              cp < 126585 -> cp in 126580..126583
              else -> cp in 126585..126588
            }
          }
          cp < 126592 -> cp == 126590
          else -> cp in 126592..126601
        }
      }
      cp < 126629 -> {
        when {
          cp < 126625 -> cp in 126603..126619
          else -> cp in 126625..126627
        }
      }
      // Last leaves: 126634 takes the <126635 branch and fails 126629..126633, the only gap before
      // the final range.
      cp < 126635 -> cp in 126629..126633
      else -> cp in 126635..126651
    }
  }
}
