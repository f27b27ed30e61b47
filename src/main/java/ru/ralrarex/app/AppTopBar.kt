package ru.ralrarex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import ru.ralrarex.app.ui.components.FmbTopBar
import ru.ralrarex.app.ui.screens.FMB_TAB_CATALOG
import ru.ralrarex.app.ui.theme.FmbColors

/** Top bar: back (or the logo on a section), the title, search as the second action and the menu. */
@Composable
internal fun AppTopBar(showBack: Boolean, title: String, onBack: () -> Unit, onSearch: () -> Unit, onMenu: () -> Unit) {
    FmbTopBar(title, onBack = if (showBack) onBack else null) {
        IconButton(onClick = onSearch) { Icon(Icons.Filled.Search, contentDescription = "Поиск", tint = FmbColors.text) }
        IconButton(onClick = onMenu) { Icon(Icons.Filled.Menu, contentDescription = "Меню", tint = FmbColors.text) }
    }
}

/** Title of a route pattern: the tab catalog's label for a section, else the screen's name. */
internal fun titleForRoute(route: String): String =
    FMB_TAB_CATALOG.firstOrNull { it.route == route }?.label ?: when (route) {
        "profile/{id}" -> "Профиль"
        "post/{id}" -> "Пост"
        "createPost" -> "Новый пост"
        "createPost/{id}" -> "Редактирование"
        "chat/{peer}" -> "Чат"
        "community/{id}" -> "Сообщество"
        "settings" -> "Настройки"
        "fmbpoti" -> "FMBpoti"
        "navigation" -> "Навигация"
        "legal/{type}", "legal/" -> "Документы"
        Routes.About -> "Что нового"
        "tetris" -> "Тетрис"
        else -> "fmb"
    }
