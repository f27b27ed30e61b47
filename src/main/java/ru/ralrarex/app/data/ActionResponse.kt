/*
 * Serializable result of an action; every field has a default, so missing keys decode as false or
 * null.
 */
package ru.ralrarex.app.data

import kotlinx.serialization.Serializable

@Serializable
data class ActionResponse(
    val success: Boolean = false,
    val action: String? = null,
    val post: Post? = null,
    val postId: String? = null,
    val error: String? = null
)
