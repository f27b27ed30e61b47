/*
 * Maps every post to a null content type for lazy-list rows.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

object PostContentType : (Post) -> Nothing? {
  override fun invoke(post: Post): Nothing? = null
}
