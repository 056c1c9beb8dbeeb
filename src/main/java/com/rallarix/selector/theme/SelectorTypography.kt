package com.rallarix.selector.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The title heads the selector screen; body names the apps in the grid.
 */
data class SelectorTypography(
    val title: TextStyle = TextStyle(fontSize = 24.sp, lineHeight = 32.sp, fontWeight = FontWeight.Bold),
    val body: TextStyle = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
)

/**
 * Used whenever no SelectorTheme is above the caller.
 */
val LocalTypography: ProvidableCompositionLocal<SelectorTypography> =
    staticCompositionLocalOf { SelectorTypography() }
