/*
 * Serializable reply reference holding id, author name and text; missing fields decode to their
 * defaults.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ReplyTo(val id: String = "", val authorName: String = "", val text: String = "")
