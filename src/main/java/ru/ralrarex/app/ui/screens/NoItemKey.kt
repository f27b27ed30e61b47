/*
 * Key function that returns null for every item, whatever its type.
 */
package ru.ralrarex.app.ui.screens

object NoItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
