/*
 * Uses a dialog's peerId as its key, for use with ItemKeyAtSecond.
 */
package ru.ralrarex.app.ui.screens

internal object DialogKeySelector : (DialogItem) -> Any? {
    override operator fun invoke(it: DialogItem) = it.peerId
}
