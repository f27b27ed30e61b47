/*
 * Returns null as the content type for every item, whatever it is given.
 */
package ru.ralrarex.app.ui.screens

internal object CommunitiesNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
