// Stand-in for the Firebase sign-in service (not served here): accounts live in memory for the run.
// It creates accounts, signs in and out by e-mail and password or by a token that it issued itself,
// reports the signed-in user as a flow, keeps each account's e-mail-verified flag and throws the
// service's exceptions (com.google.firebase.*) where the service would, e.g. blocking password sign-in
// for a while after too many wrong passwords; like the service's backend, it writes a new account's
// user record to Firestore. For a run or a test: markEmailVerified (as if the owner had followed the
// verification mail's link), issueCustomToken, sentMails and reset.
package dev.gitlive.firebase.auth

import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.firestore.FieldValue as AndroidFieldValue
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.current

class FirebaseAuth internal constructor() {

    internal class Account(val uid: String, val email: String?, val password: String?) {
        var displayName: String? = null
        var emailVerified = false
        var failedSignIns = 0
        var blockedUntil = 0L
    }

    /** A mail the service would have sent: [kind] is "verification" or "password reset". */
    data class Mail(val kind: String, val to: String)

    private val accounts = mutableMapOf<String, Account>() // by uid
    private val issuedTokens = mutableMapOf<String, String>() // token -> uid
    private val signedIn = MutableStateFlow<FirebaseUser?>(null)
    private val mails = mutableListOf<Mail>()

    /** For a run or a test: the mails that would have left, oldest first. */
    val sentMails: List<Mail> get() = synchronized(this) { mails.toList() }

    val currentUser: FirebaseUser? get() = signedIn.value

    /** The signed-in user (null when signed out): at once on collection, then on each sign-in and sign-out. */
    val authStateChanged: Flow<FirebaseUser?> = signedIn.asStateFlow()

    suspend fun fetchSignInMethodsForEmail(email: String): List<String> = synchronized(this) {
        if (accountFor(validEmail(email))?.password != null) listOf(PASSWORD) else emptyList()
    }

    suspend fun createUserWithEmailAndPassword(email: String, password: String): AuthResult = signIn(synchronized(this) {
        val key = validEmail(email)
        if (accountFor(key) != null) throw FirebaseAuthUserCollisionException("The email address is already in use by another account.")
        // A short password fails here with the plain FirebaseAuthInvalidCredentialsException. The
        // Android SDK throws its subclass FirebaseAuthWeakPasswordException instead, so a catch of
        // either type matches here, while code that tests for the subclass alone sees it only with
        // the real service.
        if (password.length < MIN_PASSWORD) throw FirebaseAuthInvalidCredentialsException("The password must be $MIN_PASSWORD characters long or more.")
        Account(newUid(), key, password).also { accounts[it.uid] = it }
    }.also { writeUserRecord(it) })

    /** What the service's backend does for a new account: it writes the account's user record, users/{uid}. */
    private suspend fun writeUserRecord(account: Account) = Firebase.firestore.batch().apply {
        android.set(Firebase.firestore.document("users/${account.uid}").android, mapOf("documentID" to account.uid, "email" to account.email,
            "emailVerified" to false, "phoneNumber" to null, "language" to Locale.getDefault().language,
            "merchants" to emptyList<String>(), "creationTimestamp" to AndroidFieldValue.serverTimestamp()))
    }.commit()

    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult = signIn(synchronized(this) {
        val account = accountFor(validEmail(email)) ?: throw noUser()
        val now = System.currentTimeMillis()
        if (now < account.blockedUntil) throw FirebaseTooManyRequestsException("Access to this account has been temporarily disabled due to many failed login attempts.")
        if (account.password != password) {
            if (++account.failedSignIns >= MAX_FAILED_SIGN_INS) account.apply { failedSignIns = 0; blockedUntil = now + BLOCK_MILLIS }
            throw FirebaseAuthInvalidCredentialsException("The password is invalid.")
        }
        account.apply { failedSignIns = 0 }
    })

    /** Accepts only a token from issueCustomToken; its uid gets an account (without e-mail) on first sign-in. */
    suspend fun signInWithCustomToken(token: String): AuthResult = signIn(synchronized(this) {
        val uid = issuedTokens[token] ?: throw FirebaseAuthInvalidCredentialsException("The custom token was not issued by this service.")
        accounts.getOrPut(uid) { Account(uid, email = null, password = null) }
    })

    suspend fun signOut() {
        signedIn.value = null
    }

    /** No mail leaves this machine (sentMails records it); an unknown or malformed address fails as with the service. */
    suspend fun sendPasswordResetEmail(email: String) {
        synchronized(this) { mails += Mail("password reset", (accountFor(validEmail(email)) ?: throw noUser()).email!!) }
    }

    internal fun sendVerification(account: Account) = synchronized(this) { account.email?.let { mails += Mail("verification", it) } }

    /** For a run or a test: the account's address counts as verified from now on (a signed-in user sees it after reload()). */
    fun markEmailVerified(email: String): Boolean = synchronized(this) {
        accountFor(email.lowercase())?.let { it.emailVerified = true } != null
    }

    /** For a run or a test: a token that signInWithCustomToken accepts for this uid. */
    fun issueCustomToken(uid: String): String = synchronized(this) {
        "token-${UUID.randomUUID()}".also { issuedTokens[it] = uid }
    }

    private fun signIn(account: Account) = AuthResult(FirebaseUser(account, this).also { signedIn.value = it })

    private fun accountFor(email: String) = accounts.values.firstOrNull { it.email == email }

    private fun validEmail(email: String): String =
        email.lowercase().takeIf { EMAIL.matches(it) } ?: throw FirebaseAuthInvalidCredentialsException("The email address is badly formatted.")

    private fun noUser() = FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier.")

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        internal var current = FirebaseAuth()

        /** For a run or a test: a new, empty service (no accounts, nobody signed in) from now on. */
        fun reset() { current = FirebaseAuth() }

        private const val PASSWORD = "password"
        private const val MIN_PASSWORD = 6
        private const val MAX_FAILED_SIGN_INS = 5
        private const val BLOCK_MILLIS = 60_000L
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

/** The signed-in account as read at sign-in; reload() reads it again (e.g. after markEmailVerified). */
class FirebaseUser internal constructor(private val account: FirebaseAuth.Account, private val auth: FirebaseAuth) {
    val uid: String get() = account.uid
    val isAnonymous: Boolean get() = false // the stand-in has no anonymous sign-in
    var displayName: String? = account.displayName
        private set
    var isEmailVerified: Boolean = account.emailVerified
        private set

    suspend fun updateProfile(displayName: String?) {
        account.displayName = displayName
        this.displayName = displayName
    }

    /** No mail leaves this machine (FirebaseAuth.sentMails records it); FirebaseAuth.markEmailVerified plays the mail's link. */
    suspend fun sendEmailVerification() {
        auth.sendVerification(account)
    }

    suspend fun reload() {
        displayName = account.displayName
        isEmailVerified = account.emailVerified
    }

    override fun toString() = "FirebaseUser($uid)"
}
