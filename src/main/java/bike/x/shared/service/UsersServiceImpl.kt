/*
 * Turns a signed-in FirebaseUser into a stream of app User values by watching that user's document
 * in the Users collection, keyed by uid. Each emitted UserData is joined with the auth account's
 * display name and anonymous flag, and a missing document emits null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData

import dev.gitlive.firebase.auth.FirebaseUser

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent
import bike.x.shared.util.safeInject

internal class UsersServiceImpl: UsersService, KoinComponent {

    private val firestoreService by safeInject<FirestoreService>()

    override fun userFromFirebaseUser(user: FirebaseUser): Flow<User?> {
        val reference = FirestoreService.Category.Users.document(user.uid)
        return firestoreService.fetchDocumentSnapshot<UserData>(
            reference
        ).mapLatest { userData ->
            userData?.let {
                User(
                    data = it,
                    displayName = user.displayName,
                    isAnonymous = user.isAnonymous
                )
            }
        }
    }
}
