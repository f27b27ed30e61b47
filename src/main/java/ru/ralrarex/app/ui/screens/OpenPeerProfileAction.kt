/*
 * Click handler that passes its fixed peerId to onOpenProfile.
 */
package ru.ralrarex.app.ui.screens

internal class OpenPeerProfileAction(
    private val onOpenProfile: (String) -> Unit,
    private val peerId: String,
) : () -> Unit {
    override fun invoke() = onOpenProfile(peerId)
}
