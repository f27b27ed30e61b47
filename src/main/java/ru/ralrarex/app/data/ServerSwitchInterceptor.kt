package ru.ralrarex.app.data

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Переключение между серверами: порядок кандидатов задаёт ServerManager,
 * здесь — только последовательный перебор. При успехе обновляем active,
 * при полном фейле — ConnectionStatus offline. Отменённый вызов дальше
 * не перебирается, ошибка пробрасывается как есть.
 */
internal class ServerSwitchInterceptor(
    private val server: ServerManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val candidates = server.requestCandidates()
        ConnectionStatus.connecting()

        var lastError: IOException? = null
        for (candidate in candidates) {
            val attempt = original.newBuilder()
                .url(server.rewriteUrl(original.url, candidate))
                .build()
            try {
                val response = chain.proceed(attempt)
                if (candidate != server.activeUrl.value) server.setActive(candidate)
                ConnectionStatus.online()
                return response
            } catch (e: IOException) {
                lastError = e
                // Отмена вызова — не пробуем следующий сервер,
                // докидываем ошибку как есть.
                if (chain.call().isCanceled()) throw e
            }
        }
        ConnectionStatus.offline()
        throw lastError ?: IOException("Сервер недоступен")
    }
}
