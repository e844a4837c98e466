// Stand-in for the Firebase exception (not served here) that reports requests blocked for being too many.
// Its base, com.google.firebase.FirebaseException, is served by play-services-basement.
package com.google.firebase

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
