package ru.ralrarex.app

import android.app.Application
import ru.ralrarex.app.data.FmbRepository
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.ServerManager

/**
 * Приложение: один на процесс выбор сервера и репозиторий, общие для всех view model.
 * Медиатека берёт контекст для кэша и токен сессии отсюда же.
 */
class FmbApp : Application() {
    lateinit var repository: FmbRepository
        private set

    override fun onCreate() {
        super.onCreate()
        repository = FmbRepository(this, ServerManager(this, "https://portal.example/"))
        PotiRepository.appContext = this
        PotiRepository.tokenProvider = { repository.session.token }
    }
}
