/*
 * Platform side of the support chat: user setup, unread count, the conversation screen and the
 * broadcast action names that ChatService listens for.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User

/**
 * The platform's chat SDK, as ChatService uses it.
 */
interface ChatServiceInterface {
    fun init()

    fun setUser(user: User)

    fun setUserProperties(properties: HashMap<String, String>)

    fun resetUser()

    val restoreID: String?

    /**
     * Broadcast actions the SDK sends.
     */
    val freshchatUserRestoreIdGenerated: String
    val freshchatUnreadMessageCountChanged: String

    /**
     * Answers through the callback; ChatService calls it again on each change broadcast.
     */
    fun getUnreadCount(callback: (Int) -> Unit)

    fun showConversations()
}
