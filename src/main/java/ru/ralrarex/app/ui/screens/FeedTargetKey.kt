/*
 * Maps a dialog to its peer id.
 */
package ru.ralrarex.app.ui.screens

internal object FeedTargetKey : (DialogItem) -> Any? {
    override fun invoke(dialog: DialogItem) = dialog.peerId
}
