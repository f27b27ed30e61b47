package ru.ralrarex.app.ui.screens

/**
 * A null key makes the lazy list fall back to its default index-based key.
 */
internal object CommunitiesNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
