/*
 * Removes the attachment at a fixed position.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.data.MediaItem

internal class RemoveMediaItemAction(private val mediaState: MutableState<List<MediaItem>>, private val index: Int) : Function0<Unit> {
    /**
     * A new list is assigned so Compose sees the change; index 1 of [a, b, c] yields [a, c].
     */
    override fun invoke() { mediaState.value = mediaState.value.filterIndexed { i, _ -> i != index } }
}
