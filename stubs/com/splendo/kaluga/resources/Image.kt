// Replacement for the Kaluga library (not served here): resources Image, only the members this project calls.
// Images are drawables looked up by name in the app's resources (via ApplicationHolder's context).
package com.splendo.kaluga.resources

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.splendo.kaluga.base.ApplicationHolder

class Image(val drawable: Drawable)

/** The drawable resource named by this string (e.g. "bike_blob1"), or null if the app has none. */
@SuppressLint("DiscouragedApi")
fun String.asImage(): Image? {
    val context = ApplicationHolder.applicationContext
    val id = context.resources.getIdentifier(this, "drawable", context.packageName)
    if (id == 0) return null
    return ContextCompat.getDrawable(context, id)?.let(::Image)
}

/** A copy of this image tinted with the ARGB [color]; the original is left as it is. */
fun Image.tinted(color: Int): Image {
    val copy = (drawable.constantState?.newDrawable() ?: drawable).mutate()
    copy.setTint(color)
    return Image(copy)
}

@JvmName("tintedImage")
fun tinted(image: Image, color: Int): Image = image.tinted(color)
