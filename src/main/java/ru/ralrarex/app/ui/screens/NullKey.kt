/*
 * Returns null for any input, whatever item is passed in.
 */
package ru.ralrarex.app.ui.screens

internal object NullKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?) = null
}
