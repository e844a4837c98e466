/*
 * Maps an authenticated Firebase user to the app's own User record as a flow.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow

interface UsersService {
    /**
     * Emits null while the user's document doesn't exist.
     */
    fun userFromFirebaseUser(user: FirebaseUser): Flow<User?>
}
