/*
 * Shows the installed apps from the loaded state as a grid of four fixed columns, each cell an
 * icon above the app's name. Data flows one way: the state supplies the apps, and taps go back out
 * through the callback without changing anything here. Spacing, text style and colour come from
 * the theme's composition locals.
 */
package com.rallarix.selector.screen.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.graphics.drawable.toBitmap
import com.rallarix.selector.platform.InstalledApp
import com.rallarix.selector.screen.SelectorUiState
import com.rallarix.selector.theme.LocalColors
import com.rallarix.selector.theme.LocalDimensions
import com.rallarix.selector.theme.LocalTypography

/**
 * Holds no state of its own, so each recomposition rebuilds the grid from state.installedApps in
 * list order, and an empty list gives an empty grid. Each cell turns the app's Drawable into a
 * bitmap every time it composes.
 */
@Composable
internal fun ContentLoaded(state: SelectorUiState.Loaded, onAppClicked: ((InstalledApp) -> Unit)) {
    // Cell width follows the screen width divided among four columns. A name too long for its cell
    // is cut to one line with an ellipsis. Because padding comes before clickable in the modifier
    // chain, the horizontal padding around each cell is not part of its tap area.
    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        contentPadding = PaddingValues(horizontal = LocalDimensions.current.two),
        content = {
            items(state.installedApps) { app ->
                Column(
                    modifier = Modifier
                        .padding(horizontal = LocalDimensions.current.one + LocalDimensions.current.quarter)
                        .clickable { onAppClicked(app) },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = {
                        Image(
                            bitmap = app.icon.toBitmap().asImageBitmap(),
                            contentDescription = "${app.name} icon",
                        )

                        Spacer(modifier = Modifier.height(LocalDimensions.current.one))

                        BasicText(
                            modifier = Modifier.fillMaxWidth(),
                            text = app.name,
                            style = LocalTypography.current.body.copy(
                                color = LocalColors.current.white,
                                textAlign = TextAlign.Center,
                            ),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                )
            }
        },
    )
}
