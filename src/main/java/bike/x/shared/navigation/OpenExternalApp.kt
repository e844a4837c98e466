/*
 * Extension helpers that let any RoutingNavigator send the user to another app: each builds an
 * Intent and starts it from the application context held by ApplicationHolder. Every intent built
 * by makeIntent carries FLAG_ACTIVITY_NEW_TASK; a launch intent found in openSubmerchantApp is
 * used as returned.
 */
package bike.x.shared.navigation

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import bike.x.shared.models.AppConfig
import bike.x.shared.models.Submerchant
import com.google.firebase.firestore.GeoPoint
import com.splendo.kaluga.base.ApplicationHolder
import org.koin.core.component.get

fun RoutingNavigator<*>.openBrowser(withURL: String) {
    val intent = makeIntent(Intent.ACTION_VIEW, Uri.parse(withURL))
    ApplicationHolder.applicationContext.startActivity(intent)
}

fun RoutingNavigator<*>.openSystemSettings(settings: RoutingNavigator.SystemSettings) {
    // Targets the app-details settings page for the package name read from AppConfig.client
    // through Koin.
    val uri = Uri.fromParts("package", get<AppConfig>().client, null)
    val intent = makeIntent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
    ApplicationHolder.applicationContext.startActivity(intent)
}

fun RoutingNavigator<*>.openMaps(withGeoPoint: GeoPoint, name: String) {
    val uri = Uri.parse("geo:0,0?q=${withGeoPoint.latitude},${withGeoPoint.longitude}($name)")
    val intent = makeIntent(Intent.ACTION_VIEW, uri)
    intent.setPackage("com.google.android.apps.maps")
    ApplicationHolder.applicationContext.startActivity(intent)
}

fun RoutingNavigator<*>.openSubmerchantApp(submerchant: Submerchant) {
    val context = ApplicationHolder.applicationContext
    // When the package manager has no launch intent for the package id, the store details page for
    // that id is opened instead.
    val intent = (context.packageManager.getLaunchIntentForPackage(submerchant.packageId) ?: makeIntent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${submerchant.packageId}")))
    context.startActivity(intent)
}

/**
 * Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
 */
private fun makeIntent(action: String, uri: Uri) = Intent(action, uri).apply {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
