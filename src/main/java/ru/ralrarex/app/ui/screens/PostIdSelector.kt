package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.Post

// Item key for the posts list.
private object PostIdSelector : (Post) -> Any? {
  /**
   * Ids must be unique within the list, because lazy lists reject duplicate keys.
   */
  override fun invoke(p: Post): Any? = p.id
}
