/*
 * Lets composables read the current colours, typography and dimensions through the SelectorTheme
 * object, while the SelectorTheme function installs a set for its content. Its defaults read the
 * enclosing values, so a nested call without arguments inherits the outer theme.
 */
package com.rallarix.selector.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

object SelectorTheme {
    val colors: SelectorColors
        @Composable get() = LocalColors.current

    val typography: SelectorTypography
        @Composable get() = LocalTypography.current

    val dimensions: SelectorDimensions
        @Composable get() = LocalDimensions.current
}

@Composable
fun SelectorTheme(
    colors: SelectorColors = SelectorTheme.colors,
    typography: SelectorTypography = SelectorTheme.typography,
    dimensions: SelectorDimensions = SelectorTheme.dimensions,
    content: @Composable () -> Unit
) {
    // A single remembered instance keeps its state and is refreshed from the given colors.
    val rememberedColors = remember { colors.copy() }.apply { updateColorsFrom(colors) }
    // The provided colours object keeps one identity across recompositions, so a changed white
    // recomposes only its readers, not the whole static-local subtree.
    CompositionLocalProvider(
        LocalColors provides rememberedColors,
        LocalDimensions provides dimensions,
        LocalTypography provides typography,
    ) {
        content()
    }
}
