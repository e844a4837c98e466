// Stand-in for android-maps-utils' IconGenerator (its library needs the maps SDK): draws the text, in the
// given text appearance, padding and background, into a Bitmap for a marker icon.
package com.google.maps.android.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View.MeasureSpec
import android.widget.TextView

class IconGenerator(context: Context) {
    private val textView = TextView(context)
    /**
     * Starts with no background and zero padding, unlike the IconGenerator in android-maps-utils,
     * which draws a speech-bubble background by default.
     */
    private var background: Drawable? = null
    private var padding = IntArray(4)

    fun setTextAppearance(resid: Int) = textView.setTextAppearance(resid)

    fun setBackground(background: Drawable?) {
        this.background = background
    }

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding = intArrayOf(left, top, right, bottom)
    }

    /** At least the background's size, else the text's plus the padding. */
    fun makeIcon(text: CharSequence?): Bitmap = with(textView) {
        this.text = text
        this.background = this@IconGenerator.background // before the padding: a background may bring its own
        setPadding(padding[0], padding[1], padding[2], padding[3])
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        val width = measuredWidth.coerceAtLeast(1)
        val height = measuredHeight.coerceAtLeast(1)
        layout(0, 0, width, height)
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    }
}
