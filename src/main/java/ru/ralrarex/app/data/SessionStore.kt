package ru.ralrarex.app.data

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Сессия и настройки приложения в SharedPreferences `fmb_session`: токен X-FMB-Token, id
 * вошедшего пользователя, флажки настроек и закреплённые вкладки нижней панели.
 */
class SessionStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("fmb_session", Context.MODE_PRIVATE)

    // Флажок хранится под именем свойства.
    private fun flag(default: Boolean) = object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getBoolean(property.name, default)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
            prefs.edit().putBoolean(property.name, value).apply()
    }

    var token: String?
        get() = prefs.getString("auth_token", null)
        set(value) = prefs.edit().putString("auth_token", value).apply()
    var userId: String?
        get() = prefs.getString("user_id", null)
        set(value) = prefs.edit().putString("user_id", value).apply()

    var consentAccepted by flag(false)
    var marketDisclaimerSeen by flag(false)
    var notifyMessages by flag(true)
    var notifySound by flag(true)
    var notifyActivity by flag(true)
    var compactFeed by flag(false)
    var autoMedia by flag(true)
    var hideSeenPosts by flag(false)
    var showFavorites by flag(true)
    var hideOnline by flag(false)

    /** Закреплённые вкладки через запятую (читает parseBottomTabs); null — по умолчанию. */
    val bottomTabs: String? get() = prefs.getString("bottom_tabs", null)
    fun setBottomTabs(csv: String) = prefs.edit().putString("bottom_tabs", csv).apply()

    /** Забыть токен и пользователя; настройки остаются. */
    fun clearAuth() = prefs.edit().remove("auth_token").remove("user_id").apply()
}
