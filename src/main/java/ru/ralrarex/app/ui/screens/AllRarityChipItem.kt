/*
 * Renders the chip for no rarity filter, selected while the rarity state holds "all"; tapping it
 * selects that filter and sets the visible count to 48.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ru.ralrarex.app.ui.components.FmbChip

internal class AllRarityChipItem(
    private val rarity: MutableState<String>,
    private val visible: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The unkeyed remember keeps one lambda; it writes through the state holders, so it stays
        // correct across recompositions.
        FmbChip("Все", rarity.value == "all", onClick = remember {
            {
                rarity.value = "all"
                visible.value = 48
            }
        })
    }
}
