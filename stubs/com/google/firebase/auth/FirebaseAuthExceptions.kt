// Stand-ins for the sign-in service's exceptions (not served here), thrown by the sign-in stand-in
// (dev.gitlive.firebase.auth). Their base, com.google.firebase.FirebaseException, is served by play-services-basement.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/** Malformed e-mail, wrong password, weak password or a token the service did not issue. */
class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)

/** No account for that e-mail. */
class FirebaseAuthInvalidUserException(message: String) : FirebaseException(message)

/** The e-mail is taken by another account. */
class FirebaseAuthUserCollisionException(message: String) : FirebaseException(message)
