package ru.ralrarex.app.ui.screens

// Content type used for lazy items that don't declare one.
class NoItemContentType : (Any?) -> Nothing? {
  /**
   * Every item gets null, so all such items share one type and can reuse each other's slots.
   */
  override fun invoke(item: Any?): Nothing? = null
}
