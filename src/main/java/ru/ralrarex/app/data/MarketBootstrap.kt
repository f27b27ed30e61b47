/*
 * Holds a serializable market payload whose fields all have defaults, so absent fields decode to
 * empty values; the getters expose the id-keyed maps as lists and filter listings by the current
 * user.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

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
    val premiumUntil: Long? = null,
    val vipUntil: Long? = null,
) {
    /**
     * Returns the same list as market, under another name.
     */
    val listings: List<MarketListing> get() = market
    // The map key is the id, as in `cases`.
    val skinCatalog: List<SkinCatalogItem> get() = catalog.map { (id, skin) -> skin.copy(id = id) }
    /**
     * Each map key overwrites the item's own id, so an id stored inside the value is ignored; list
     * order follows the map's iteration order.
     */
    val marketCases: List<CaseItem> get() = cases.map { (id, case) -> case.copy(id = id) }
    // Inventory instance ids of this player's own listings.
    val playerListingSkinIds: List<String> get() = market.filter { it.sellerId == userId }.map { it.inventoryId }
}
