/*
 * Bundles one optional playlist, two playlist lists and a fromCache flag, all defaulting to null,
 * empty or false.
 */
package ru.ralrarex.app.data

data class PotiHome(
    val uploaded: PotiPlaylist? = null,
    val mine: List<PotiPlaylist> = emptyList(),
    val saved: List<PotiPlaylist> = emptyList(),
    val fromCache: Boolean = false,
)
