/*
 * A stateless singleton that takes an index and a selection flag and ignores both.
 */
package ru.ralrarex.app.ui.screens

internal object MessageBubbleSelectionChange : (Int, Boolean) -> Unit {
    override fun invoke(index: Int, selected: Boolean) {
    }
}
