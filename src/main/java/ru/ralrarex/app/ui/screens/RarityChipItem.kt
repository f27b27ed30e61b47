/*
 * Renders one rarity filter chip with a label taken from the Rarity value. It is selected when the
 * shared rarity state equals its key. Tapping it stores that key and resets the visible count to
 * 48, as the all-rarities chip does.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.ralrarex.app.data.Rarity
import ru.ralrarex.app.ui.components.FmbChip

internal class RarityChipItem(
    private val value: Rarity,
    private val key: String,
    private val rarity: MutableState<String>,
    private val visible: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Uses name when short is empty or whitespace only, e.g. a short of " ".
        val s = value.short.ifBlank { value.name }
        // Keying remember on key rebuilds the handler if this item is reused for another rarity,
        // so it never writes a stale key.
        FmbChip(s, rarity.value == key, onClick = remember(key) {
            {
                rarity.value = key
                visible.value = 48
            }
        })
    }
}
