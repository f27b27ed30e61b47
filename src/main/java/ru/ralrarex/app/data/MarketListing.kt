/*
 * Holds one market listing as a serializable record; every field has a default, so decoding
 * tolerates missing keys.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Only float and skin are nullable, so their absence stays distinct from a zero or empty value.
 */
@Serializable
data class MarketListing(
    val id: String = "",
    val inventoryId: String = "",
    val skinId: String = "",
    val price: Int = 0,
    val sellerId: String = "",
    val sellerName: String = "",
    val float: Double? = null,
    val wear: String = "",
    val botPrice: Int = 0,
    val createdAt: Long = 0,
    val skin: SkinCatalogItem? = null
)
