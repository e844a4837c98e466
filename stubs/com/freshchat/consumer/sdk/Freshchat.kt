// Stand-in for the Freshchat chat SDK (not served here): it keeps the configuration and the user, and
// showConversations opens ConversationActivity, a plain screen naming the user. ConversationActivity
// must be declared in the app's manifest. No message goes anywhere, so nothing is ever unread.
package com.freshchat.consumer.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import java.util.UUID

class FreshchatConfig(val appId: String, val appKey: String) {
    private var domain: String? = null

    /**
     * The domain is stored but never read in this stub, whereas the real SDK uses it to choose the
     * Freshchat server.
     */
    fun setDomain(domain: String): FreshchatConfig = apply { this.domain = domain }
}

class FreshchatUser internal constructor() {
    var firstName: String? = null
    var email: String? = null
    var restoreId: String? = null
        internal set
    internal var externalId: String? = null
}

enum class FreshchatCallbackStatus { STATUS_SUCCESS }

class Freshchat private constructor() {
    private var config: FreshchatConfig? = null
    private val userProperties = mutableMapOf<String, String>()

    /** The one user object of the SDK: setUser and resetUser change this same object. */
    val user = FreshchatUser()

    fun init(config: FreshchatConfig) {
        this.config = config
    }

    /** A null restoreId starts a new conversation history, which gets a new restore id. */
    fun identifyUser(externalId: String, restoreId: String?) {
        user.externalId = externalId
        user.restoreId = restoreId ?: UUID.randomUUID().toString()
    }

    fun setUser(user: FreshchatUser): Freshchat = apply {
        this.user.firstName = user.firstName
        this.user.email = user.email
    }

    /** Refused before init(), as there is no app to attach them to. */
    fun setUserProperties(properties: Map<String, String>) {
        if (config == null) throw MethodNotAllowedException("Freshchat.init() has not been called")
        userProperties.putAll(properties)
    }

    fun getUnreadCountAsync(callback: (FreshchatCallbackStatus, Int) -> Unit) {
        callback(FreshchatCallbackStatus.STATUS_SUCCESS, 0)
    }

    companion object {
        private val instance = Freshchat()

        @JvmStatic
        fun getInstance(context: Context): Freshchat = instance

        @JvmStatic
        fun resetUser(context: Context) = with(instance.user) {
            firstName = null; email = null; restoreId = null; externalId = null
            instance.userProperties.clear()
        }

        @JvmStatic
        fun showConversations(context: Context) {
            val intent = Intent(context, ConversationActivity::class.java)
                .putExtra(ConversationActivity.USER_NAME, instance.user.firstName)
                .putExtra(ConversationActivity.USER_EMAIL, instance.user.email)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/** The conversation screen: says who is chatting with support. */
class ConversationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra(USER_NAME)
        val email = intent.getStringExtra(USER_EMAIL)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            textSize = 18f
            text = listOfNotNull(if (name != null) "Chat with support: $name" else "Chat with support", email).joinToString("\n")
        })
    }

    internal companion object {
        const val USER_NAME = "user_name"
        const val USER_EMAIL = "user_email"
    }
}
