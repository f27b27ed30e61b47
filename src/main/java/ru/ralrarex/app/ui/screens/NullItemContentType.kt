package ru.ralrarex.app.ui.screens

/** Default content type: every item has none. */
object NullItemContentType : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Void? = null
}
