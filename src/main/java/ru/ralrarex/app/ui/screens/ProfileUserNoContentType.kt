/*
 * Returns null for every item, so no content type is assigned.
 */
package ru.ralrarex.app.ui.screens

object ProfileUserNoContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
