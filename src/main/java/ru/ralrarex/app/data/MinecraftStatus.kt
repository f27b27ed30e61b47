package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

/** Статус игрового сервера Minecraft; players — счётчики, onlinePlayers — кто сейчас в игре. */
@Serializable
data class MinecraftStatus(
    val online: Boolean = false,
    val players: MinecraftPlayers = MinecraftPlayers(),
    val ping: Int = 0,
    val gameName: String = "",
    val core: String = "",
    val version: String = "",
    val onlinePlayers: List<MinecraftPlayer> = emptyList(),
)

@Serializable
data class MinecraftPlayer(val name: String = "")
