/*
 * Hosts an app-selector screen drawn with Compose. On creation it takes a deeplink string from the
 * intent's data URI, or else from a "deeplink" string extra, and hands it once to the view model.
 * It then renders the view model's UI state: a spinner while loading, or the loaded content, whose
 * app clicks go back to the view model. A separate coroutine watches the view model's event flow
 * and closes the activity on a Finish event. Both visible states share one backdrop of background
 * image and title.
 */
package com.rallarix.selector

import android.os.Build
import android.os.Bundle
import android.view.WindowInsetsController
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.rallarix.selector.screen.SelectorEvent
import com.rallarix.selector.screen.SelectorUiState
import com.rallarix.selector.screen.SelectorViewModel
import com.rallarix.selector.screen.composables.ContentLoaded
import com.rallarix.selector.theme.SelectorTheme
import com.rallarix.selector.theme.LocalColors
import com.rallarix.selector.theme.LocalDimensions
import com.rallarix.selector.theme.LocalTypography
import kotlinx.coroutines.launch

class SelectorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The data URI takes priority over the extra. When both are absent the value is null, and
        // null is still passed to handleDeeplink.
        val deeplink = intent.data?.toString() ?: intent.getStringExtra("deeplink")
        // The view model is created lazily through the Factory and is scoped to this activity, so
        // it outlives configuration changes.
        val viewModel: SelectorViewModel by viewModels { SelectorViewModel.Factory }

        // Collection stays active while the lifecycle is at least CREATED, so a Finish event is
        // acted on even while the activity is stopped. It is cancelled on destroy.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.eventsFlow.collect { event ->
                    if (event is SelectorEvent.Finish) {
                        finish()
                    }
                }
            }
        }

        // This runs after enableEdgeToEdge, so the status bar appearance set here comes after any
        // styling that call applied.
        setStatusbarAppearance()

        setContent {
            val uiState by viewModel.uiState.collectAsState()

            // Keying on Unit runs this once when the content first composes, not on each
            // recomposition. A recreated activity runs it again against the same view model.
            LaunchedEffect(Unit) {
                viewModel.handleDeeplink(deeplink)
            }

            SelectorTheme {
                // Binding uiState to a local val lets the Loaded branch smart-cast it for
                // ContentLoaded. Any other state draws nothing over the window.
                when (val state = uiState) {
                    is SelectorUiState.Loading -> {
                        Screen {
                            CircularProgressIndicator(
                                color = LocalColors.current.brand,
                                trackColor = LocalColors.current.transparent,
                                modifier = Modifier.size(64.dp),
                            )
                        }
                    }
                    is SelectorUiState.Loaded -> {
                        Screen {
                            ContentLoaded(state = state, onAppClicked = viewModel::onAppSelected)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Shared layout for every visible state. A cropped full-size background image sits underneath
     * a column offset 136 dp from the top and padded horizontally by the theme's "two" dimension.
     * The column holds the title, a spacer, then the caller's content. Colours, typography and
     * spacing come from the theme's composition locals.
     */
    @Composable
    fun Screen(content: @Composable () -> Unit) {
        Box(contentAlignment = Alignment.TopStart) {
            Image(
                painter = painterResource(R.drawable.selectorbg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            Column(
                modifier = Modifier.padding(
                    start = LocalDimensions.current.two,
                    top = 136.dp,
                    end = LocalDimensions.current.two,
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                BasicText(
                    text = stringResource(R.string.selector_activity_title),
                    modifier = Modifier.fillMaxWidth(),
                    style = LocalTypography.current.title.copy(
                        color = LocalColors.current.white,
                        textAlign = TextAlign.Center,
                    ),
                )

                Spacer(modifier = Modifier.height(LocalDimensions.current.three))

                content()
            }
        }
    }

    /**
     * On API 30 and above, passing 0 as the appearance with the light-status-bar flag as the mask
     * clears only that flag. Older versions use the AndroidX compat controller instead. A null
     * controller in either branch leaves the appearance unchanged.
     */
    private fun setStatusbarAppearance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Clear the light status bar appearance so the icons are drawn light
            window.insetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            ViewCompat.getWindowInsetsController(window.decorView)
                ?.isAppearanceLightStatusBars = false
        }
    }

    companion object
}
