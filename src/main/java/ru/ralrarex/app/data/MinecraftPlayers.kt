/*
 * Serializable player counts and names; defaults of zero or empty list fill any key missing on
 * decode.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class MinecraftPlayers(
    val online: Int = 0,
    val max: Int = 0,
    val list: List<String> = emptyList(),
    val tpsMiners: Int = 0,
)
