package ru.ralrarex.app.ui.screens

/** Default content type of the home grid's playlist items: always null. */
object HomeNullContentTypeA : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
