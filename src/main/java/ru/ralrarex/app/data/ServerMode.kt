package ru.ralrarex.app.data

/**
 * Режим выбора сервера.
 */
enum class ServerMode {
    AUTO,
    PUBLIC,
    LOCAL;

    companion object {
        // Неизвестное или пустое значение → AUTO
        fun from(value: String?): ServerMode =
            entries.firstOrNull { it.name == value } ?: AUTO
    }
}
