package ru.ralrarex.app.ui.screens

/** Maps a grid index to the key of the item at that position. */
class HomeKeyA(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    /**
     * Throws if index is outside items; keys must stay unique within the grid.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
