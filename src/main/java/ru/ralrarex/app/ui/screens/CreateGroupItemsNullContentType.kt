package ru.ralrarex.app.ui.screens

// Default content type for every list item: none.
object CreateGroupItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any?): Nothing? =
        null
}
