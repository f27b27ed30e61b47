package ru.ralrarex.app.ui.screens

// Default content type for every list item: none.
object CreateGroupItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(p1: Any?): Nothing? =
        null
}
