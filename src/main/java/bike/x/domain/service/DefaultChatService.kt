/*
 * Adapts the Freshchat SDK to the shared chat service interface. init builds the SDK configuration
 * from string resources, and setUser identifies the user and then updates one user object fetched
 * when the service is created. That same object also supplies the restore id. The two string
 * properties expose the SDK's action names for restore-id and unread-count events.
 */
package bike.x.domain.service

import android.content.Context
import bike.x.R
import bike.x.shared.models.data.User
import bike.x.shared.service.ChatServiceInterface
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.FreshchatUser
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException

class DefaultChatService(private val context: Context) : ChatServiceInterface {

    private val freshchat = Freshchat.getInstance(context)

    override fun init() {
        val config = FreshchatConfig(
            context.getString(R.string.freshchat_app_id),
            context.getString(R.string.freshchat_app_key)
        )

        val domain = context.getString(R.string.freshchat_domain)
        // An empty domain resource skips setDomain, so the config keeps the domain it was built
        // with.
        if (domain.isNotEmpty()) {
            config.setDomain(domain)
        }

        freshchat.init(config)

    }

    /**
     * This is read once, after freshchat is initialised, so it must stay declared below that
     * field; every setUser call mutates and resubmits this same object.
     */
    private val freshchatUser: FreshchatUser = freshchat.user

    override fun setUser(user: User) {
        // The user is identified by uid and saved restore id before the name and email are set and
        // pushed.
        freshchat.identifyUser(user.uid, user.freshChatRestoreId)
        freshchatUser.firstName = user.displayName
        freshchatUser.email = user.email
        freshchat.setUser(freshchatUser)
    }

    @Throws(MethodNotAllowedException::class)
    override fun setUserProperties(properties: HashMap<String, String>) {
        freshchat.setUserProperties(properties)
    }

    override fun resetUser() {
        Freshchat.resetUser(context)
    }

    override val restoreID: String?
        get() = freshchatUser.restoreId

    /**
     * These are action names that listeners can match to react to restore-id generation and to
     * unread-count changes.
     */
    override val freshchatUserRestoreIdGenerated = "com.freshchat.consumer.sdk.UserRestoreIdGenerated"
    override val freshchatUnreadMessageCountChanged = "com.freshchat.consumer.sdk.MessageCountChanged"

    override fun getUnreadCount(callback: (Int) -> Unit) {
        // The async status argument is dropped, so callers receive only the count.
        freshchat.getUnreadCountAsync { _, unreadCount -> callback(unreadCount) }
    }

    override fun showConversations() {
        Freshchat.showConversations(context)
    }
}
