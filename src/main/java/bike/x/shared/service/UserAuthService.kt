/*
 * Authentication contract that pairs observable login state with suspending account operations;
 * the account-creating and sign-in calls return the resulting User or null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.Flow

interface UserAuthService {

    val authUserState: Flow<AuthUserState>

    val loggedInUser: Flow<User>

    val isLoggedIn: Boolean

    val isEmailVerified: Boolean

    suspend fun checkAccountExists(email: String): Boolean

    suspend fun createUser(name: String, email: String, password: String): User?

    suspend fun signIn(email: String, password: String): User?

    suspend fun signInWithToken(token: String): User?

    suspend fun refreshUser()

    suspend fun signOut()

    suspend fun resetPassword(email: String)

    suspend fun sendEmailVerification()

    /**
     * The default body delegates to resetPassword, so implementers only need to provide that
     * method.
     */
    suspend fun sendPasswordResetEmail(email: String) = resetPassword(email)
}
