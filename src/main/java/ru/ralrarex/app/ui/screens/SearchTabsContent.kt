/*
 * Adds one chip per SEARCH_TABS entry to a lazy list. The chip whose key equals tab.value shows as
 * selected, and tapping a chip stores its key in tab.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import ru.ralrarex.app.ui.components.FmbChip

fun SearchTabsContent(tab: MutableState<String>): LazyListScope.() -> Unit = {
    items(SEARCH_TABS) { (key, label) ->
        FmbChip(label, tab.value == key, onClick = { tab.value = key })
    }
}
