/*
 * Holds one market listing for kotlinx serialization; every property has a default, so fields
 * absent from input decode without error.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * Only float and skin are nullable and default to null; the others default to empty strings or
 * zero.
 */
@Serializable
data class MarketItem(
    val id: String = "",
    val skinId: String = "",
    val float: Double? = null,
    val wear: String = "",
    val botPrice: Int = 0,
    val acquiredAt: Long = 0,
    val price: Int = 0,
    val sellerId: String = "",
    val sellerName: String = "",
    val skin: SkinCatalogItem? = null
)
