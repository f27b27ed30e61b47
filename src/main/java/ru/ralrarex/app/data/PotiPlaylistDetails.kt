/*
 * Pairs a playlist with its track list; fromCache defaults to false.
 */
package ru.ralrarex.app.data

data class PotiPlaylistDetails(
    val playlist: PotiPlaylist,
    val tracks: List<PotiTrack>,
    val fromCache: Boolean = false
)
