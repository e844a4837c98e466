/*
 * Overrides every open member of ChatService, so its lazy SDK lookup and its Koin lookups are
 * never reached.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.User
import bike.x.shared.service.ChatService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Chat is disabled and has no unread messages; nothing reaches a chat SDK.
 */
class ChatServiceMock : ChatService() {

    override val isEnabled: Boolean = false

    /**
     * Emits a single 0 and then completes.
     */
    override val unreadCount: Flow<Int> = flowOf(0)

    override fun showConversations() {
    }

    override fun setUser(user: User) {
    }
}
