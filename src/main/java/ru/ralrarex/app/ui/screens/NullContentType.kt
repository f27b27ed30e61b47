package ru.ralrarex.app.ui.screens

/**
 * Returns null for every item, whatever the item is.
 */
private object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
