/*
 * Holds the selector's colour set: white is Compose state, so composables that read it recompose
 * when it changes, while brand and transparent stay fixed. colors() builds the default set, and
 * LocalColors supplies it wherever no theme provider overrides it.
 */
package com.rallarix.selector.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

private val colorWhite = Color(0xFFFFFFFF)
private val colorBrand = Color(0xFFFF4785)

class SelectorColors(
    white: Color
) {

    var white by mutableStateOf(white)

    // Fixed for every theme: the spinner's colour and its track's.
    val brand = colorBrand
    val transparent = Color.Transparent

    fun copy(
        white: Color = this.white
    ) =
        SelectorColors(
            white = white
        )

    // Writes into this instance's state rather than returning a new object, so everything already
    // holding this instance sees the new white.
    fun updateColorsFrom(other: SelectorColors) {
        this.white = other.white
    }

}

fun colors(
    white: Color = colorWhite
) =
    SelectorColors(
        white = white
    )

val LocalColors: ProvidableCompositionLocal<SelectorColors> =
    staticCompositionLocalOf { colors() }
