package ru.ralrarex.app

/**
 * Process-wide run state read by notifications: whether the app is on screen and which chat is open,
 * so a message from the open chat of a visible app is not announced again.
 */
object AppRuntime {
    /** Peer id of the chat on screen, or null; ChatScreen sets it and ActiveChatPeerDisposer clears it. */
    @Volatile
    var activeChatPeer: String? = null

    @Volatile
    var isForeground: Boolean = false
        private set

    /** Set by the root's lifecycle observer: true from ON_START, false from ON_STOP and on dispose. */
    fun setForeground(foreground: Boolean) {
        isForeground = foreground
    }
}
