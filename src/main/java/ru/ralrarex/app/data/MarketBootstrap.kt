package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still decode, and a reply without ok counts as
 * failure.
 */
@Serializable
data class MarketBootstrap(
    val ok: Boolean = false,
    val userId: String = "",
    val username: String = "",
    val points: Int = 0,
    val inventory: List<MarketItem> = emptyList(),
    val market: List<MarketListing> = emptyList(),
    val drops: List<MarketItem> = emptyList(),
    val catalog: Map<String, SkinCatalogItem> = emptyMap(),
    val rarities: Map<String, Rarity> = emptyMap(),
    val cases: Map<String, CaseItem> = emptyMap(),
    val error: String? = null,
)
