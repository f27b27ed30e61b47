package ru.ralrarex.app.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Активный адрес API, публичный адрес и хосты, чьи absolute-URL
 * переписываются на активный сервер.
 */
object ServerUrl {
    @Volatile var current: String = ""

    /**
     * Публичный адрес; используется в [display] как fallback, если адрес пустой.
     */
    @Volatile var publicBase: String = ""

    /**
     * Множество hosts, чьи absolute-URL рерайтятся в [rewriteAbsolute] на [current].
     */
    @Volatile var serverHosts: Set<String> = emptySet()

    /**
     * Нормализованное представление адреса для UI: без `https://`/`http://`
     * префикса и без завершающих `/`. Источник — [url] (по умолчанию [current]),
     * fallback — [publicBase]. Пустая строка, если оба пустые.
     */
    fun display(url: String = current): String {
        val source = url.ifBlank { publicBase }
        return source
            .removePrefix("https://")
            .removePrefix("http://")
            .trimEnd('/')
            .ifBlank { "" }
    }

    /**
     * Рерайт absolute-URL на активный сервер.
     *
     * - value не http(s):// → as is;
     * - host ∉ [serverHosts] → as is;
     * - [current] не разбирается → as is;
     * - иначе scheme/host/port берутся из [current], путь =
     *   путь [current] без завершающих `/` + путь исходного URL.
     *
     * @param value исходный URL.
     * @return переписанный URL либо [value] без изменений, если рерайт неприменим.
     */
    fun rewriteAbsolute(value: String): String {
        if (!value.startsWith("http://") && !value.startsWith("https://")) return value
        val persisted = value.toHttpUrlOrNull() ?: return value
        val hosts = serverHosts
        val host = persisted.host.lowercase()
        if (host !in hosts) return value
        val active = current.toHttpUrlOrNull() ?: return value
        val activePath = active.encodedPath.trimEnd('/')
        return persisted.newBuilder()
            .scheme(active.scheme)
            .host(active.host)
            .port(active.port)
            .encodedPath(activePath + persisted.encodedPath)
            .build()
            .toString()
    }
}
