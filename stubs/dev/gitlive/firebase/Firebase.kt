// In-memory stand-in for Firestore (the Firebase Kotlin SDK is not served here): the Firebase
// entry object that the per-product extensions (`Firebase.firestore`) hang on.
package dev.gitlive.firebase

object Firebase
