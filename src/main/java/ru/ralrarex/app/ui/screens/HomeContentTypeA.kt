package ru.ralrarex.app.ui.screens

/** Maps a grid index to the content type of the item at that position. */
class HomeContentTypeA(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * Passes the positioned item through; a null result means the default content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
