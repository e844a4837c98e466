// Stand-in for the Firebase entry point (not served here): only the object that the services hang their extensions on.
package dev.gitlive.firebase

object Firebase
