/*
 * Turns Firebase authentication changes into app User values exposed as flows, and wraps Firebase
 * email/password, custom-token, password-reset and verification calls. A coroutine started at
 * construction follows authStateChanged, resolves each Firebase user through UsersService,
 * publishes LoggedIn or NotLoggedIn into one shared state flow, passes the user to the chat
 * service and, in stand-alone app variants, creates a subscription when the user has none. The
 * sign-in methods return the linked User by waiting for the first non-null user that UsersService
 * emits for that Firebase user. Dependencies are resolved only when first used, not at
 * construction.
 */
package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.User
import bike.x.shared.util.PerformActionState
import com.splendo.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseUser
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.timestampNow
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class UserAuthServiceImpl : UserAuthService, KoinComponent {

    private companion object {
        @Deprecated("")
        const val PASSWORD_SIGN_IN_METHOD = "password"
    }

    // Dependencies are resolved lazily from Koin's root scope
    private val appConfig: AppConfig by lazy { getKoin().scopeRegistry.rootScope.get<AppConfig>() }
    private val chatService: ChatService by lazy { getKoin().scopeRegistry.rootScope.get<ChatService>() }
    private val firestoreService: FirestoreService by lazy { getKoin().scopeRegistry.rootScope.get<FirestoreService>() }
    private val usersService: UsersService by lazy { getKoin().scopeRegistry.rootScope.get<UsersService>() }
    private val appVariant: AppVariant by lazy { getKoin().scopeRegistry.rootScope.get<AppVariant>() }

    private val auth = Firebase.auth

    private val job: CompletableJob = Job()
    private val coroutineScope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)
    /**
     * Starts as null so that authUserState, which filters nulls, emits nothing until the first
     * auth result has been resolved.
     */
    private val _authUserState = MutableStateFlow<AuthUserState?>(null)
    override val authUserState: Flow<AuthUserState> = _authUserState.asStateFlow().filterNotNull()
    /**
     * mapLatest only unwraps the user, so every LoggedIn emission, including repeated updates of
     * the same user, reaches collectors.
     */
    override val loggedInUser: Flow<User> = authUserState.filterIsInstance<AuthUserState.LoggedIn>()
        .mapLatest { it.user }

    init {
        coroutineScope.launch {
            // flatMapLatest cancels the previous user's flow whenever Firebase reports a new auth
            // state, so updates for a user who signed out stop being applied.
            auth.authStateChanged.flatMapLatest { firebaseUser ->
                debug("Got firebase user: $firebaseUser verified: ${firebaseUser?.isEmailVerified}")
                firebaseUser?.let { signedInUser ->
                    usersService.userFromFirebaseUser(signedInUser)
                        .mapLatest { user ->
                            debug("Got user: $user")
                            // A Firebase user with no matching app user (null) is published as
                            // NotLoggedIn, even though Firebase still has someone signed in.
                            _authUserState.value = if (user != null) AuthUserState.LoggedIn(user) else AuthUserState.NotLoggedIn
                            user?.let {
                                // Runs on every emission of the user flow, so the chat setup and
                                // the subscription check repeat on each update of the user.
                                setUpChatService(it)
                                if (appVariant.isStandAloneApp) {
                                    createSubscriptionIfNeeded(it)
                                }
                            }
                        }
                } ?: run {
                    debug("Got anonymous/unknown user")
                    _authUserState.value = AuthUserState.NotLoggedIn
                    // An empty flow of null keeps both branches the same type for flatMapLatest.
                    flowOf(null)
                }
            }.collect()
        }
    }

    override val isEmailVerified: Boolean get() {
        // Reads the cached Firebase user, so the value may be stale until refreshUser reloads it.
        return auth.currentUser?.isEmailVerified ?: false
    }

    override val isLoggedIn: Boolean get() = auth.currentUser != null

    /**
     * True only when "password" is among the sign-in methods Firebase reports for the email;
     * accounts using only other providers give false.
     */
    override suspend fun checkAccountExists(email: String): Boolean = auth.fetchSignInMethodsForEmail(email).contains(
        PASSWORD_SIGN_IN_METHOD)

    override suspend fun createUser(name: String, email: String, password: String): User? {
        // The display name and verification email are sent before linking; null is returned if
        // Firebase returns no user.
        return auth.createUserWithEmailAndPassword(email, password).user?.let { firebaseUser ->
            firebaseUser.updateProfile(displayName = name)
            firebaseUser.sendEmailVerification()
            return linkUser(firebaseUser)
        }
    }

    override suspend fun signIn(email: String, password: String): User? {
        return auth.signInWithEmailAndPassword(email, password).user?.let { firebaseUser ->
            return linkUser(firebaseUser)
        }
    }

    override suspend fun signInWithToken(token: String): User? {
        // Any exception from custom-token sign-in becomes null, whereas the email and password
        // methods let exceptions propagate.
        return (try { auth.signInWithCustomToken(token) } catch (e: Exception) { null })?.user?.let { firebaseUser ->
            return linkUser(firebaseUser)
        }
    }

    override suspend fun refreshUser() {
        // Does nothing when no one is signed in.
        auth.currentUser?.reload()
    }

    override suspend fun signOut() {
        auth.signOut()
    }

    override suspend fun resetPassword(email: String) {
        auth.sendPasswordResetEmail(email)
    }

    override suspend fun sendEmailVerification() {
        try {
            auth.currentUser?.sendEmailVerification()
        } catch (e: Exception) {
            debug("Can't do ${::sendEmailVerification}: $e")
        }
    }

    private suspend fun linkUser(firebaseUser: FirebaseUser): User? {
        // Suspends until UsersService emits a non-null user; null is returned only if that flow
        // completes without one.
        return usersService.userFromFirebaseUser(firebaseUser).filterNotNull().firstOrNull()
    }

    private fun setUpChatService(user: User) {
        chatService.setUser(user)
    }

    private suspend fun createSubscriptionIfNeeded(user: User) {
        // Takes the first value of validSubscriptions, treating null as an empty list; any
        // existing subscription ends the method without creating one.
        user.validSubscriptions.firstOrNull().orEmpty().also {
            debug("Valid user subscriptions: $it")
            if (it.isNotEmpty()) return
        }
        createSubscriptionFor(user)
    }

    private suspend fun createSubscriptionFor(user: User) {
        val clientAppVariant = appConfig.client
        val newSubscription = SubscriptionData(
            client = clientAppVariant
        )
        debug("Will create subscription for the client: $newSubscription")
        val category = FirestoreService.Category.Subscriptions(user.uid)
        val result = firestoreService.batch {
            // The batch is committed whether or not writing the document succeeded
            try {
                val writeBatch = batch
                // document() with no argument creates a reference with a new generated ID.
                val reference = category.collection().document()
                (newSubscription as FirestoreDocument).active = true
                // The timestamp updates below follow the set in the same batch, so they apply to
                // the document this batch creates.
                writeBatch.set(reference, newSubscription, false)
                writeBatch.updateFields(reference,
                    FirestoreService.Field.CREATION_TIMESTAMP.value to FieldValue.serverTimestamp())
                writeBatch.updateFields(reference,
                    FirestoreService.Field.ACTIVATION_TIMESTAMP.value to FieldValue.serverTimestamp())
                writeBatch.updateFields(reference,
                    FirestoreService.Field.ACTIVATION_TIMESTAMP_LOCAL.value to timestampNow())
                writeBatch.updateFields(reference,
                    FirestoreService.Field.UPDATED_TIMESTAMP.value to FieldValue.serverTimestamp())
                reference
            } finally {
                commit()
            }
        }
        // On success the value is the new document's reference returned from the batch block.
        when (result) {
            is PerformActionState.Success -> debug("Subscription added ${result.value}")
            is PerformActionState.Failure -> debug("Can't create subscription: $result")
        }
    }
}
