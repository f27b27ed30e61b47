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
    /** Создаётся при первом обращении, так что сохранённые настройки сервера уже прочитаны. */
    val repository: FmbRepository by lazy { FmbRepository(this, ServerManager(this, "https://portal.example/")) }

    override fun onCreate() {
        super.onCreate()
        PotiRepository.appContext = this
        PotiRepository.tokenProvider = { repository.session.token }
    }
}
