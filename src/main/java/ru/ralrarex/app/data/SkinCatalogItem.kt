/*
 * Holds one catalog entry as a serializable value type; every property has a default, so decoding
 * input that omits a key uses that default.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/**
 * By default, kotlinx.serialization does not write properties equal to their defaults when
 * encoding, unless encodeDefaults is enabled.
 */
@Serializable
data class SkinCatalogItem(
    val id: String = "",
    val name: String = "",
    val weapon: String = "",
    val rarity: String = "milspec",
    val rarityName: String = "",
    val rarityShort: String = "",
    val rarityColor: String = "#888888",
    val price: Int = 0,
    val botPrice: Int = 0,
    val icon: String = "",
    val image: String = "",
    val source: String = "both",
    val floatMin: Double = 0.0,
    val floatMax: Double = 0.7,
    val tier: Int = 0
)
