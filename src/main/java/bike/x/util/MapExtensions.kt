/*
 * Helpers for a Google Map: showing the user's location, switching gestures on and off, moving the
 * camera to a region, and drawing labelled markers. A marker is drawn along this chain: drawMarker
 * calls markerOptions, which calls generateIcon. generateIcon builds a layered drawable with a
 * bike icon on a marker background, then sets label padding through setPadding. IconGenerator
 * keeps state, so the text appearance, background and padding have to be set on it before makeIcon
 * renders the bitmap.
 */
package bike.x.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.TypedValue

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import bike.x.R
import bike.x.models.map.Marker
import bike.x.shared.models.map.MapRegion

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator

/**
 * Acts only when both fine and coarse location permissions are granted. Otherwise it does nothing,
 * neither asking for permission nor raising an error. Enabling the location layer without
 * permission would throw a SecurityException. Whenever it does act, the map's own my-location
 * button is hidden.
 */
fun GoogleMap.toggleUserLocation(context: Context, isEnabled: Boolean) {
    if (ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        isMyLocationEnabled = isEnabled
        uiSettings.isMyLocationButtonEnabled = false
    }
}

fun GoogleMap.drawMarker(context: Context, marker: Marker) {
    // A new IconGenerator is created for each marker, so padding and background set for one label
    // cannot carry over to the next.
    val mapMarker = addMarker(
        IconGenerator(context).markerOptions(
            context,
            marker.position,
            marker.text
        )
    )
    // addMarker can return null, in which case the model's tag is silently dropped.
    mapMarker?.tag = marker.tag
}

fun GoogleMap.adjustMapRegion(mapRegion: MapRegion) {
    val centerLatLng = LatLng(
        mapRegion.center.latitude,
        mapRegion.center.longitude
    )

    animateCamera(
        CameraUpdateFactory.newLatLngZoom(centerLatLng, mapRegion.zoom.toFloat())
    )
}

/**
 * Zoom and scroll follow the flag. Rotation, and scrolling during a rotate or zoom gesture, are
 * switched off whatever the flag says.
 */
fun UiSettings.setMapGestureEnabled(isEnabled: Boolean) {
    isZoomGesturesEnabled = isEnabled
    isScrollGesturesEnabled = isEnabled
    isRotateGesturesEnabled = false
    isScrollGesturesEnabledDuringRotateOrZoom = false
}

fun IconGenerator.markerOptions(context: Context, position: LatLng, text: String): MarkerOptions {
    // The text appearance must be set before generateIcon runs makeIcon, or the label would render
    // in the generator's default style.
    setTextAppearance(R.style.map_marker_text)
    return MarkerOptions()
        .icon(BitmapDescriptorFactory.fromBitmap(generateIcon(context, text)))
        .position(position)
        .anchor(0.5F, 1.0F)
}

/**
 * Throws Resources.NotFoundException if either the bike or the marker drawable cannot be loaded.
 */
private fun IconGenerator.generateIcon(context: Context, text: String): Bitmap {
    val appCompatPinIcon = ContextCompat.getDrawable(context, R.drawable.bike)
        ?: throw Resources.NotFoundException()

    val background = ContextCompat.getDrawable(context, R.drawable.marker)
        ?: throw Resources.NotFoundException()

    val layerDrawable = generateLayerDrawable(background, appCompatPinIcon)
    setBackground(layerDrawable)
    setPadding(layerDrawable.intrinsicWidth, text, context)
    return makeIcon(text)
}

private fun IconGenerator.setPadding(width: Int, text: String, context: Context) {
    val paint = Paint()
    val bounds = Rect()

    paint.textSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        16F,
        context.resources.displayMetrics
    )

    paint.typeface = ResourcesCompat.getFont(context, R.font.sf_pro_display)
    paint.getTextBounds(text, 0, text.length, bounds)
    // Padding is the leftover width split evenly, which centres the label over the background. For
    // example, a 120 px background and 60 px of text give 30 px on each side. The text is measured
    // with a 16sp paint in the sf_pro_display font, and the top padding is a fixed 5 px.
    val horizontalPadding = (width - bounds.width()) / 2
    val verticalPadding = 5

    setContentPadding(
        horizontalPadding,
        verticalPadding,
        horizontalPadding,
        0
    )
}

private fun generateLayerDrawable(
    background: Drawable,
    appCompatPinIcon: Drawable
): LayerDrawable {
    // Insets are in pixels, taken from the intrinsic sizes. Layer 0 (the background) fills the
    // bounds, while layer 1 (the icon) is inset.
    val horizontalIconPadding = (background.intrinsicWidth - appCompatPinIcon.intrinsicWidth) / 2
    val verticalIconPadding = (background.intrinsicHeight - appCompatPinIcon.intrinsicHeight) / 2
    // The icon is centred in the marker, then shifted down by 15% of the marker height
    val verticalOffset = background.intrinsicHeight * 0.15
    val layerDrawable = LayerDrawable(arrayOf(background, appCompatPinIcon))
    layerDrawable.setLayerInset(
        0,
        0,
        0,
        0,
        0
    )
    // For example, a 100×120 background with a 40×40 icon gives side insets of 30, a base vertical
    // inset of 40 and an offset of 18. The top inset becomes 58 and the bottom 22, with toInt
    // truncating any fractions.
    layerDrawable.setLayerInset(
        1,
        horizontalIconPadding,
        (verticalIconPadding + verticalOffset).toInt(),
        horizontalIconPadding,
        (verticalIconPadding - verticalOffset).toInt()
    )
    return layerDrawable
}
