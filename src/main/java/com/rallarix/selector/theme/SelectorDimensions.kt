/*
 * Defines a spacing scale stepped from 2 dp to 40 dp and supplies the default set through
 * LocalDimensions.
 */
package com.rallarix.selector.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class SelectorDimensions(
    val quarter: Dp = 2.dp,
    private val half: Dp = 4.dp,
    val one: Dp = 8.dp,
    private val oneAndHalf: Dp = 12.dp,
    val two: Dp = 16.dp,
    private val twoAndHalf: Dp = 20.dp,
    val three: Dp = 24.dp,
    private val four: Dp = 32.dp,
    private val five: Dp = 40.dp,
)

/**
 * A static local recomposes the whole provided subtree when a different value is provided, instead
 * of tracking individual reads.
 */
val LocalDimensions: ProvidableCompositionLocal<SelectorDimensions> =
    staticCompositionLocalOf { SelectorDimensions() }
