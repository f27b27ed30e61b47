/*
 * Clears the shared active chat peer when a Compose effect ends, but only if it still holds this
 * screen's peerId.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import ru.ralrarex.app.AppRuntime

internal class ActiveChatPeerDisposer(private val peerId: String) : DisposableEffectResult {
    override fun dispose() {
        if (AppRuntime.activeChatPeer == peerId) AppRuntime.activeChatPeer = null
    }
}
