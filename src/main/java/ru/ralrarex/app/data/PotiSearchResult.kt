/*
 * Holds one search response; tracks and playlists each default to an empty list when not supplied.
 */
package ru.ralrarex.app.data

data class PotiSearchResult(
  val tracks: List<PotiSearchTrack> = emptyList(),
  val playlists: List<PotiPlaylist> = emptyList(),
)
