// In-memory stand-in for Firestore (the Google SDK is not served here): the GeoPoint value type,
// only the members this project uses.
package com.google.firebase.firestore

class GeoPoint(val latitude: Double, val longitude: Double) {
    init {
        require(latitude in -90.0..90.0) { "Latitude must be in [-90, 90]: $latitude" }
        require(longitude in -180.0..180.0) { "Longitude must be in [-180, 180]: $longitude" }
    }

    override fun equals(other: Any?) = other is GeoPoint && other.latitude == latitude && other.longitude == longitude
    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()
    override fun toString() = "GeoPoint(latitude=$latitude, longitude=$longitude)"
}
