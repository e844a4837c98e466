/*
 * Binds ChatServiceInterface to DefaultChatService, which needs the Android context set on Koin,
 * and also provides a separate ChatService singleton.
 */
package bike.x.domain.di

import bike.x.domain.service.DefaultChatService
import bike.x.shared.service.ChatService
import bike.x.shared.service.ChatServiceInterface
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

object ChatModule {
    val module = module {
        single<ChatServiceInterface> { DefaultChatService(androidContext()) }
        single { ChatService() }
    }
}
