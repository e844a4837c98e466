/*
 * Models sign-in as either no user or a logged-in state carrying its User.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User

sealed class AuthUserState {
    object NotLoggedIn : AuthUserState()

    data class LoggedIn(
        val user: User,
    ) : AuthUserState()
}
