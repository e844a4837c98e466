// Replacement for the Kaluga library (not served here): resources localized/quantity, only the members this project
// calls. Strings and plurals are looked up by key in the app's resources (via ApplicationHolder's context).
package com.splendo.kaluga.resources

import android.annotation.SuppressLint
import com.splendo.kaluga.base.ApplicationHolder
import dev.icerock.moko.resources.desc.StringDesc

@SuppressLint("DiscouragedApi")
private fun resourceId(key: String, type: String): Int {
    val context = ApplicationHolder.applicationContext
    return context.resources.getIdentifier(key, type, context.packageName)
}

/** The string resource named by this key, or the key itself if the app has no such string. */
fun String.localized(): String {
    val id = resourceId(this, "string")
    return if (id == 0) this else ApplicationHolder.applicationContext.getString(id)
}

/** The plural form of the resource named by this key for [quantity], formatted with [quantity]; the key if none. */
fun String.quantity(quantity: Int): String {
    val id = resourceId(this, "plurals")
    return if (id == 0) this else ApplicationHolder.applicationContext.resources.getQuantityString(id, quantity, quantity)
}

/** A moko-resources string description resolved in the application context. */
fun StringDesc.localized(): String = toString(ApplicationHolder.applicationContext)
