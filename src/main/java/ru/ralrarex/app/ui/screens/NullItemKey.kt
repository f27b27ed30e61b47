/*
 * A key function that returns null for any item it is given.
 */
package ru.ralrarex.app.ui.screens

public object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
