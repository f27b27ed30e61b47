/*
 * Holds a playable track; toTrack builds one without createdAt, so it defaults to zero.
 */
package ru.ralrarex.app.data

data class PotiTrack(
  val id: String,
  val title: String,
  val src: String,
  val createdAt: Long = 0L,
)
