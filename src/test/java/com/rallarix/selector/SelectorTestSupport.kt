package com.rallarix.selector

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.storage.SelectorDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Shared by the Selector's tests: the stand-in's payment link pattern, a link it matches, the
// apps a device holds, the apps a screen offers to tap, and a JWT cache that starts empty (the store outlives a test).
internal const val PAY_PATTERN = "https://payment\\.example/pay/.+"
internal const val PAY_LINK = "https://payment.example/pay/2/AbC"

internal fun installApp(packageName: String, label: String) {
    val application = RuntimeEnvironment.getApplication()
    val packageManager = shadowOf(application.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    val icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(packageName.hashCode() or 0xFF000000.toInt()) }
    packageManager.setApplicationIcon(packageName, BitmapDrawable(application.resources, icon))
}

internal fun clearJwtCache() = runBlocking {
    SelectorDataStore.getInstance(InternalEnvironment.PRODUCTION, Logger(Selector.LogLevel.NONE, null)).clearJwtData()
}

/** The tappable apps of the grid by name, through the Compose semantics of the screen. */
internal fun appsOnScreen(view: View): Map<String, () -> Any?> = when (view) {
    is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).mapNotNull { node ->
        val click = node.config.getOrNull(SemanticsActions.OnClick)?.action
        val name = node.config.getOrNull(SemanticsProperties.Text)?.joinToString()
        if (click != null && name != null) name to click else null
    }.toMap()
    is ViewGroup -> (0 until view.childCount).fold(emptyMap()) { apps, i -> apps + appsOnScreen(view.getChildAt(i)) }
    else -> emptyMap()
}
