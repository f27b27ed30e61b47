/*
 * Draws the community tab strip as a row of clickable text labels, one per CommunityTab entry, 6
 * dp apart. Each label reads selectedTab.value: the selected one gets an accent border and accent
 * text, and the rest get a strong border and muted text. A click writes the tab back through
 * TabSelectAction, so every label restyles on the next composition. remember(t) reuses one action
 * object per tab.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.ui.theme.FmbColors

internal class TabsItem(private val selectedTab: MutableState<CommunityTab>) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
      // The when has no else branch, so a new CommunityTab constant will not compile until it gets
      // a label here.
      CommunityTab.entries.forEach { t ->
        Text(text = when (t) {
          CommunityTab.POSTS -> "ПОСТЫ"
          CommunityTab.MEMBERS -> "УЧАСТНИКИ"
          CommunityTab.SETTINGS -> "НАСТРОЙКИ"
        }, modifier = Modifier.border(1.dp, if (selectedTab.value == t) FmbColors.accent else FmbColors.borderStrong).clickable(onClick = remember(t) { TabSelectAction(t, selectedTab) }).padding(horizontal = 9.dp, vertical = 7.dp), color = if (selectedTab.value == t) FmbColors.accent else FmbColors.muted, style = MaterialTheme.typography.labelSmall)
      }
    }
  }
}
