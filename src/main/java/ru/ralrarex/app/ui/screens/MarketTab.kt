/*
 * Marketplace tabs, each with a Russian label and an English tag.
 */
package ru.ralrarex.app.ui.screens

internal enum class MarketTab(val labelRu: String, val tagEn: String) {
    CATALOG("Скины", "SKINS"), CASES("Кейсы", "CASES"), INVENTORY("Инвентарь", "INVENTORY"), MARKET("Рынок", "MARKET")
}
