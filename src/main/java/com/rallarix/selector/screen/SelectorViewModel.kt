/*
 * Drives the payment-app selector screen. handleDeeplink checks the configured app scheme and the
 * incoming deeplink, then asks the use case for available payment apps off the main thread. Based
 * on the result, it forwards the deeplink to the single matching app, hands it back to the host
 * app, or publishes the list for the user to choose from. Lasting screen state goes out through
 * uiState, and one-off Finish events go through eventsFlow so the activity can close.
 * onAppSelected forwards the deeplink that handleDeeplink stored earlier, and the companion
 * Factory builds every dependency from the shared SelectorState.
 */
package com.rallarix.selector.screen

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.rallarix.selector.SelectorState
import com.rallarix.selector.config.ConfigProvider
import com.rallarix.selector.entities.Error
import com.rallarix.selector.entities.Info
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.model.DeeplinkHandler
import com.rallarix.selector.model.GetAvailablePaymentAppsResult
import com.rallarix.selector.model.GetAvailablePaymentAppsUseCase
import com.rallarix.selector.model.JsonProvider
import com.rallarix.selector.model.JwtProvider
import com.rallarix.selector.networking.NetworkProvider
import com.rallarix.selector.platform.InstalledApp
import com.rallarix.selector.platform.PlatformActionsProvider
import com.rallarix.selector.storage.SelectorDataStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Every path that launches a deeplink goes through launchDeeplink, so each launch is followed by a
 * Finish event.
 */
internal class SelectorViewModel(
    private val getAvailablePaymentAppsUseCase: GetAvailablePaymentAppsUseCase,
    private val platformActionsProvider: PlatformActionsProvider,
    private val selectorState: SelectorState,
    private val logger: Logger,
) : ViewModel() {

    /**
     * Set from selectorState at the start of handleDeeplink and read only by returnControlToApp,
     * which handleDeeplink reaches only after the scheme check has passed.
     */
    private lateinit var appScheme: String
    /**
     * Starts as Loading and becomes Loaded only when two or more apps are found; every other
     * outcome leaves it unchanged and closes the screen instead.
     */
    private val _uiState = MutableStateFlow<SelectorUiState>(SelectorUiState.Loading)
    val uiState: StateFlow<SelectorUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay or buffer: emit waits for active collectors, and an event emitted
     * while nothing is collecting is dropped.
     */
    private val _eventsFlow = MutableSharedFlow<SelectorEvent>()
    val eventsFlow: SharedFlow<SelectorEvent> = _eventsFlow.asSharedFlow()

    /**
     * Holds the deeplink accepted by handleDeeplink so onAppSelected can forward it after the user
     * picks an app.
     */
    private var deeplink: String? = ""

    internal fun handleDeeplink(deeplink: String?) = viewModelScope.launch {
        // A null or blank scheme aborts the run: the elvis branch logs the error, emits Finish and
        // returns from the coroutine before any lookup.
        selectorState.appScheme?.takeUnless { it.isBlank() }?.let { scheme ->
            appScheme = scheme
        } ?: run {
            logger.logError(Error.Config.AppSchemeNotSet)
            finishSelectorActivity()
            return@launch
        }

        if (deeplink.isNullOrBlank()) {
            logger.logError(Error.Config.DeeplinkEmpty)
            finishSelectorActivity()
            return@launch
        }

        this@SelectorViewModel.deeplink = deeplink
        logger.logInfo(Info.SelectorStarted(deeplink))

        // The lookup runs on the IO dispatcher, and the state update or Finish emission that
        // follows also runs there.
        withContext(Dispatchers.IO) {
            val result = getAvailablePaymentAppsUseCase.getAvailablePaymentApps(deeplink)

            when (result) {
                is GetAvailablePaymentAppsResult.Success -> {
                    // Chooses by count: exactly one app is launched directly with its own
                    // pqScheme, zero apps send the deeplink back to the host app, and two or more
                    // become a Loaded list.
                    if (result.availableApps.size == 1) {
                        val app = result.availableApps.first()
                        logger.logInfo(Info.AppsFound(listOf(app.packageName)))
                        launchDeeplink(
                            pqScheme = app.pqScheme,
                            deeplink = deeplink,
                            selectedAppPackageName = app.packageName
                        )
                    } else if (result.availableApps.isEmpty()) {
                        logger.logError(Error.Config.NoAppsFound)
                        returnControlToApp(deeplink)
                    } else {
                        logger.logInfo(Info.AppsFound(result.availableApps.map { it.packageName }))
                        _uiState.update {
                            SelectorUiState.Loaded(result.availableApps)
                        }
                    }
                }

                is GetAvailablePaymentAppsResult.Failure -> {
                    // On failure, the use case decides whether the deeplink goes back to the host
                    // app under appScheme or the screen simply closes.
                    if (result.returnControlToApp) {
                        returnControlToApp(deeplink)
                    } else {
                        finishSelectorActivity()
                    }
                }
            }
        }
    }

    fun onAppSelected(installedApp: InstalledApp) = viewModelScope.launch {
        logger.logInfo(Info.UserDidSelect(installedApp.packageName))
        launchDeeplink(
            pqScheme = installedApp.pqScheme,
            deeplink = deeplink,
            selectedAppPackageName = installedApp.packageName
        )
    }

    /**
     * Targets the host app itself, using appScheme as the scheme and this app's own package name
     * from the platform provider.
     */
    private suspend fun returnControlToApp(deeplinkUrl: String?) {
        launchDeeplink(
            pqScheme = appScheme,
            deeplink = deeplinkUrl,
            selectedAppPackageName = platformActionsProvider.getPackageName()
        )
    }

    private suspend fun launchDeeplink(
        pqScheme: String?,
        deeplink: String?,
        selectedAppPackageName: String?
    ) {
        // The targeted launch happens before Finish is emitted, so the screen closes only after
        // the deeplink has been handed to the chosen package.
        platformActionsProvider.launchTargetedDeeplink(pqScheme!!, deeplink!!, selectedAppPackageName!!)
        finishSelectorActivity()
    }

    private suspend fun finishSelectorActivity() {
        logger.logInfo(Info.Closing)
        _eventsFlow.emit(SelectorEvent.Finish)
    }

    companion object {
        /**
         * Builds the view model from the process-wide SelectorState, with one logger and one
         * PlatformActionsProvider shared between the use case and the view model.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val endpoints = ConfigProvider(SelectorState).endpoints

                val logger = Logger(
                    logLevel = SelectorState.logLevel,
                    eventListener = SelectorState.eventListener?.let { listener -> { event -> (event as Parcelable).listener() } }
                )

                val platformActionsProvider = PlatformActionsProvider(logger)

                SelectorViewModel(
                    GetAvailablePaymentAppsUseCase(
                        JwtProvider(
                            env = SelectorState.environment,
                            logger = logger
                        ),
                        platformActionsProvider,
                        JsonProvider(logger),
                        DeeplinkHandler(),
                        NetworkProvider(
                            endPoints = endpoints,
                            internalEnvironment = SelectorState.environment,
                            logger = logger
                        ),
                        SelectorDataStore.getInstance(SelectorState.environment, logger),
                        logger
                    ),
                    platformActionsProvider = platformActionsProvider,
                    selectorState = SelectorState,
                    logger = logger
                )
            }
        }
    }
}
