/*
 * Publishes one upload's percentage through a StateFlow: call start before sending, update as
 * bytes go out, and finish to return it to null.
 */
package ru.ralrarex.app.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Глобальный прогресс загрузки файла.
 * 0..100 при загрузке, null когда idle.
 */
object UploadProgress {
    private val _percent = MutableStateFlow<Int?>(null)
    val percent: StateFlow<Int?> = _percent.asStateFlow()

    /**
     * Reset to -1 so the next update always writes its value.
     */
    private var lastPercent = -1

    fun start() {
        lastPercent = -1
        _percent.value = 0
    }

    fun update(sentBytes: Long, totalBytes: Long) {
        if (totalBytes <= 0) return
        // Multiplying before dividing keeps precision, e.g. 512 of 2048 bytes gives 25.
        val newPercent = (sentBytes * 100 / totalBytes).toInt().coerceIn(0, 100)
        // Writes only when the whole percent changes.
        if (newPercent != lastPercent) {
            lastPercent = newPercent
            _percent.value = newPercent
        }
    }

    fun finish() {
        lastPercent = -1
        _percent.value = null
    }
}
