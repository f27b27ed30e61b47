/*
 * Serializable rarity record; any name, short or color missing from decoded input takes its
 * default.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class Rarity(val name: String = "", val short: String = "", val color: String = "#888888")
