/*
 * Simulates authentication with one mutable isLoggedIn flag and a single companion User that every
 * sign-in path returns. createUser, signIn and signInWithToken set the flag, signOut clears it,
 * and authUserState and isEmailVerified read it. Because authUserState builds a fresh one-shot
 * flow on each read, a collector sees the flag only as it stood when the property was read, not
 * later changes.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class UserAuthServiceMock(
    override var isLoggedIn: Boolean,
) : UserAuthService {

    override val authUserState: Flow<AuthUserState>
        get() = flowOf(if (isLoggedIn) AuthUserState.LoggedIn(user) else AuthUserState.NotLoggedIn)

    override val loggedInUser: Flow<User>
        get() = flowOf(user)

    /**
     * Reports every email as registered, whatever the input.
     */
    override suspend fun checkAccountExists(email: String): Boolean {
        return true
    }

    override suspend fun createUser(name: String, email: String, password: String): User {
        isLoggedIn = true
        return user
    }

    override val isEmailVerified: Boolean
        get() = isLoggedIn

    override suspend fun signIn(email: String, password: String): User {
        isLoggedIn = true
        return user
    }

    override suspend fun signInWithToken(token: String): User {
        isLoggedIn = true
        return user
    }

    override suspend fun refreshUser() { }

    override suspend fun signOut() {
        isLoggedIn = false
    }

    override suspend fun resetPassword(email: String) { }

    override suspend fun sendEmailVerification() { }

    companion object {
        /**
         * Lives in the companion, so every instance of the mock hands out this same User.
         */
        val user = User(
            UserData(
                "xbike_id",
                "mock@mock.example",
                true,
                null,
                "(123)4567-890",
                "en",
                listOf("mock.example"),
            ),
            "Mr. Mock User",
            false
        )
    }
}
