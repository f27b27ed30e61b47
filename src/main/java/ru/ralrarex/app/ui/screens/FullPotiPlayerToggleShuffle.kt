/*
 * Stateless singleton callback that forwards each call to PotiPlayer.toggleShuffle.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.ui.poti.PotiPlayer

internal object FullPotiPlayerToggleShuffle : () -> Unit {
    override fun invoke() {
        PotiPlayer.toggleShuffle()
    }
}
