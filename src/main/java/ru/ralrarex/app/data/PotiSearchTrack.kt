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

/** Search result as a playable track: id, title and src are kept. */
fun PotiSearchTrack.toTrack(): PotiTrack = PotiTrack(id = id, title = title, src = src)
