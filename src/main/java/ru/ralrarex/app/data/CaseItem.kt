/*
 * Serializable case record with defaults on every property, so decoding accepts missing fields;
 * rewards list the possible skins with their chances.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CaseItem(
    val name: String = "",
    val subtitle: String = "",
    val price: Int = 0,
    val color: String = "#7f8fa6",
    val accent: String = "#c9d6e5",
    val tag: String = "",
    val icon: String = "",
    val rewards: List<CaseReward> = emptyList(),
    val id: String = "",
)
