package bike.x.domain.di

import bike.x.shared.service.ChatService
import bike.x.shared.service.ChatServiceInterface
import org.koin.dsl.module

object ChatModule {
    val module = module {
        single<ChatServiceInterface> { ChatService() }
        single { ChatService() }
    }
}
