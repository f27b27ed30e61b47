package ru.ralrarex.app.ui.screens

/**
 * Ignores the item and always returns null, whatever it is.
 */
object NullItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
