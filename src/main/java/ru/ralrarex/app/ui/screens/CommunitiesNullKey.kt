/*
 * Returns null as the key for every item, whatever it is given.
 */
package ru.ralrarex.app.ui.screens

internal object CommunitiesNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
