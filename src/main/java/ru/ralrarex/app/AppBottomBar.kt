/*
 * Builds the bottom navigation row. bottomItems maps pinned routes to catalog entries, silently
 * dropping routes with no catalog entry. AppBottomBar splits those entries around a central create
 * button, and each item is a weighted BottomItem reporting its route to onItemClick.
 */
package ru.ralrarex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.ui.screens.FMB_TAB_CATALOG
import ru.ralrarex.app.ui.screens.FmbTabInfo
import ru.ralrarex.app.ui.theme.FmbColors

/** Catalog entries of the pinned routes, in their order. */
internal fun bottomItems(routes: List<String>): List<FmbTabInfo> =
    routes.mapNotNull { route -> FMB_TAB_CATALOG.firstOrNull { it.route == route } }

/**
 * Bottom bar: the pinned sections with the unread count on chats, and the "+" (onCreatePost) in the
 * middle.
 */
@Composable
internal fun AppBottomBar(items: List<FmbTabInfo>, route: String, unread: Int, onItemClick: (String) -> Unit, onCreatePost: () -> Unit) {
    // The first half gets the extra item when the count is odd: 5 items give half 3, so three sit
    // left of the button and two right; 4 give two and two.
    val half = (items.size + 1) / 2
    Row(
        Modifier.fillMaxWidth().background(FmbColors.panel).border(1.dp, FmbColors.border).navigationBarsPadding().height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An item is highlighted only when the current route equals its route exactly.
        items.take(half).forEach { BottomItem(it, route == it.route, unread, onItemClick) }
        // The button takes the same weight as an item, so it fills one equal slot.
        Box(Modifier.weight(1f).fillMaxHeight().clickable(onClick = onCreatePost), contentAlignment = Alignment.Center) {
            Icon(
                Icons.Filled.Add, contentDescription = "Новый пост", tint = Color(0xFF08080C),
                modifier = Modifier.background(FmbColors.accent).padding(6.dp),
            )
        }
        // drop(half) takes exactly the items take(half) left out, so no item is shown twice.
        items.drop(half).forEach { BottomItem(it, route == it.route, unread, onItemClick) }
    }
}

/**
 * The RowScope receiver gives access to weight, so each item gets an equal share of the parent
 * row.
 */
@Composable
private fun RowScope.BottomItem(item: FmbTabInfo, selected: Boolean, unread: Int, onItemClick: (String) -> Unit) {
    Row(
        Modifier.weight(1f).fillMaxHeight().clickable { onItemClick(item.route) },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(item.label, color = if (selected) FmbColors.accent else FmbColors.muted, style = MaterialTheme.typography.labelSmall, maxLines = 1)
        // The badge shows only on the messages item and only above zero; 42 shows 42, while 120
        // shows 99+.
        if (item.route == "messages" && unread > 0) {
            Text(
                if (unread > 99) "99+" else unread.toString(),
                color = Color(0xFF08080C),
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(start = 4.dp).background(FmbColors.accent).padding(horizontal = 4.dp),
            )
        }
    }
}
