package ru.ralrarex.app.data

/**
 * playlistTitle and ownerName default to empty when not supplied.
 */
data class PotiSearchTrack(
  val id: String,
  val title: String,
  val src: String,
  val playlistTitle: String = "",
  val ownerName: String = "",
)
