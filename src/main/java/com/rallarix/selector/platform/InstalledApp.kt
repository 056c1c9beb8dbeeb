/*
 * Holds one installed app's display label, icon, package name and pqScheme.
 */
package com.rallarix.selector.platform

import android.graphics.drawable.Drawable

data class InstalledApp(
    val name: String,
    val icon: Drawable,
    val pqScheme: String,
    val packageName: String,
)
