package ru.ralrarex.app.ui.screens

// Каталог всех доступных ссылок для закрепления (нижняя панель)
val FMB_TAB_CATALOG = listOf(
    FmbTabInfo("feed", "Лента"),
    FmbTabInfo("messages", "Чаты"),
    FmbTabInfo("communities", "Сообщества"),
    FmbTabInfo("market", "Магазин"),
    FmbTabInfo("files", "Файлы"),
    FmbTabInfo("minecraft", "Minecraft"),
    FmbTabInfo("support", "Поддержка"),
    FmbTabInfo("search", "Поиск"),
    FmbTabInfo("profile", "Профиль")
)
/**
 * Must itself be 2-5 catalog routes, since parseBottomTabs returns it unchecked.
 */
const val DEFAULT_BOTTOM_TABS = "feed,messages,market,profile"  // ДЕФОЛТ НИЖНЕЙ ПАНЕЛИ
// Валидация закрепов для нижней панели: 2-5 разных пунктов через запятую
fun parseBottomTabs(raw: String?): List<String> {
    val valid = FMB_TAB_CATALOG.map { it.route }.toSet()
    // Null counts as empty. Unknown routes are dropped and repeats keep their first position, e.g.
    // "feed, x,feed,profile" gives [feed, profile].
    val tabs = (raw ?: "").split(",").map { it.trim() }.filter { it in valid }.distinct()
    // A single valid pick like "feed,feed" gives size 1, so the default is used.
    return if (tabs.size in 2..5) tabs else DEFAULT_BOTTOM_TABS.split(",")
}
