/*
 * Draws the chip at one list index and marks it active when the shared mode state equals the
 * chip's key. Clicking the chip writes that key into the same state, so every chip reading it
 * updates together.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.ralrarex.app.ui.components.FmbChip

internal class ChipItemContent(
    private val items: List<Pair<String, String>>,
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val modeState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (key, label) = items[index]
        val active = modeState.value == key
        // Guests picking the "following" feed are asked to sign in
        val action = remember(key, isGuest, onNeedAuth) {
            {
                // The key is stored before the guest check, so a guest still switches to
                // "following" before the sign-in callback runs.
                modeState.value = key
                if (isGuest && key == "following") onNeedAuth()
            }
        }
        FmbChip(label, active, onClick = action)
    }
}
