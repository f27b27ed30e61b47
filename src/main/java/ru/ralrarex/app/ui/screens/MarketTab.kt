package ru.ralrarex.app.ui.screens

/**
 * Declaration order fixes each constant's ordinal and the order of entries.
 */
private enum class MarketTab { CATALOG, CASES, INVENTORY, MARKET }
