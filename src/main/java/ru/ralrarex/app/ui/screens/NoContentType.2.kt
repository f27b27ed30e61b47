package ru.ralrarex.app.ui.screens

/**
 * Returns null for every item, so all items share one content type.
 */
internal object NoContentType : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
