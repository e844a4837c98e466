/*
 * Fronts the platform chat SDK: the SDK comes from Koin and is initialised on first use, isEnabled
 * follows the app variant, and unreadCount pairs one immediate query with a fresh query on every
 * change broadcast. isEnabled gates unreadCount and setUser, while showConversations calls the SDK
 * directly.
 */
package bike.x.shared.service

import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.User
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The support chat, for app variants that enable it. The chat SDK is set up on first use.
 */
open class ChatService : KoinComponent {

    /**
     * apply runs init exactly once, when the lazy value is first created.
     */
    private val chat: ChatServiceInterface by lazy { get<ChatServiceInterface>().apply { init() } }
    private val broadcastService: BroadcastService by lazy { get<BroadcastService>() }

    open val isEnabled: Boolean get() = get<AppVariant>().isChatEnabled

    /**
     * The number of unread messages, asked again whenever the SDK reports a change; 0 while chat
     * is disabled.
     */
    open val unreadCount: Flow<Int>
        get() = if (!isEnabled) flowOf(0) else callbackFlow {
            val send: (Int) -> Unit = { trySend(it) }
            chat.getUnreadCount(send)
            // Launched in the callbackFlow's scope, so collecting the broadcasts stops when the
            // collector cancels.
            launch {
                broadcastService.broadcasts(chat.freshchatUnreadMessageCountChanged).collect { chat.getUnreadCount(send) }
            }
            awaitClose()
        }

    open fun showConversations() {
        chat.showConversations()
    }

    open fun setUser(user: User) {
        if (isEnabled) chat.setUser(user)
    }
}
