package ru.ralrarex.app.ui.screens

import androidx.media3.transformer.Transformer

/**
 * Обратный вызов, который отменяет экспорт при отмене ожидающей корутины.
 */
internal class TransformerCanceller(
    private val transformer: Transformer
) : (Throwable?) -> Unit {
    /**
     * The cause is ignored; cancel is attempted whatever the reason.
     */
    override fun invoke(cause: Throwable?) {
        // Безопасно игнорируем любую ошибку отмены.
        runCatching { transformer.cancel() }
    }
}
