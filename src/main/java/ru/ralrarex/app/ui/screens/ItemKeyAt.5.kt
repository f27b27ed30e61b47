package ru.ralrarex.app.ui.screens

/**
 * Turns a per-item key function into an index lookup; index must be in range.
 */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
