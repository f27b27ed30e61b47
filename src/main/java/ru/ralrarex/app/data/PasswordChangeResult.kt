package ru.ralrarex.app.data

/**
 * Итог смены пароля для диалога настроек: code — HTTP-код отказа (401 — неверный текущий пароль,
 * 503 — сервер перезапускается), 0 — сеть недоступна.
 */
data class PasswordChangeResult(val ok: Boolean, val code: Int, val message: String)
