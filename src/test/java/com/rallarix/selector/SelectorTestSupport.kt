package com.rallarix.selector

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.rallarix.selector.entities.InternalEnvironment
import com.rallarix.selector.logging.Logger
import com.rallarix.selector.storage.SelectorDataStore
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Shared by the Selector's tests: the stand-in's payment link pattern, a link it matches, the
// apps a device holds, and a JWT cache that starts empty (the store outlives a test).
internal const val PAY_PATTERN = "https://payment\\.example/pay/.+"
internal const val PAY_LINK = "https://payment.example/pay/2/abc"

internal fun installApp(packageName: String, label: String) {
    val application = RuntimeEnvironment.getApplication()
    val packageManager = shadowOf(application.packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
    })
    packageManager.setApplicationIcon(packageName,
        BitmapDrawable(application.resources, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
}

internal fun clearJwtCache() = runBlocking {
    SelectorDataStore.getInstance(InternalEnvironment.PRODUCTION, Logger(Selector.LogLevel.NONE, null)).clearJwtData()
}
