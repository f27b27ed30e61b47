package ru.ralrarex.app.ui.screens

/**
 * Content-type function that ignores its item and always returns null.
 */
private object ItemsNullContentTypeB : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
