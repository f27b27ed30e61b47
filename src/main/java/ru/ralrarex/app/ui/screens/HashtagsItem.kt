/*
 * Returns a composable lambda meant to be placed as one item of a lazy list, and inside it a
 * LazyRow lays out one bordered small label per entry, 5 dp apart, in list order. The query state
 * belongs to the caller, so writing to it updates whatever reads it.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.ui.theme.FmbColors

// Tapping a hashtag puts it into the search query.
fun HashtagsItem(hashtags: List<Map.Entry<String, Int>>, query: MutableState<String>): @Composable LazyItemScope.() -> Unit = {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
        // Each Map.Entry destructures into its key and value, so an entry ("kotlin", 3) renders as
        // "#kotlin · 3". An empty list gives an empty row.
        items(hashtags) { (tag, count) ->
            Text(
                "#$tag · $count",
                style = MaterialTheme.typography.labelSmall,
                color = FmbColors.accent,
                modifier = Modifier
                    .border(0.5.dp, FmbColors.borderHover)
                    .clickable { query.value = "#$tag" }
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            )
        }
    }
}
