/*
 * Draws a small dimmed label, with vertical padding, that shows how many communities are in
 * myCommunities.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.data.Community
import ru.ralrarex.app.ui.theme.FmbColors

internal class CommunitiesMyCountHeader(private val myCommunities: List<Community>) {
    @Composable
    fun LazyItemScope.invoke() {
        // The count is the size of the list given at construction, read when this item is
        // composed: three communities end the label in · 3, and an empty list ends it in · 0.
        Text(
            "МОИ СООБЩЕСТВА · ${myCommunities.size}",
            style = MaterialTheme.typography.labelSmall,
            color = FmbColors.dim,
            modifier = Modifier.padding(vertical = 4.dp)
        )
    }
}
