/*
 * Pairs a skin with its chance; defaults let decoding omit either field.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class CaseReward(
    val skin: String = "",
    val chance: Double = 0.0,
)
