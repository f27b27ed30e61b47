package ru.ralrarex.app.ui.screens

internal object FeedScreenLambda7 : (DialogItem) -> Any? {
    /**
     * Maps each DialogItem to its peerId, so dialogs with equal peerIds map equally.
     */
    override fun invoke(d: DialogItem) = d.peerId
}
