package com.rallarix.selector.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Used whenever no SelectorTheme is above the caller.
 */
val LocalTypography: ProvidableCompositionLocal<SelectorTypography> =
    staticCompositionLocalOf { SelectorTypography() }
