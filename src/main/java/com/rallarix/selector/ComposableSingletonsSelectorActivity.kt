package com.rallarix.selector

import androidx.compose.runtime.Composable
import com.rallarix.selector.screen.composables.ContentLoading

/**
 * Holds one shared loading-content lambda, created once for the process.
 */
internal object ComposableSingletonsSelectorActivityKt {
  // Content shown while the selector is loading.
  internal val lambda_1: @Composable () -> Unit = { ContentLoading() }
}
