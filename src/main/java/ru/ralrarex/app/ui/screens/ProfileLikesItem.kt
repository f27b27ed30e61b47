/*
 * Draws a bordered panel row of three profile statistics: the likes count, the target user's
 * points and a presence status. The status is derived by calling presenceText with the target and
 * the viewer's id, which is read from the me state and may be null.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.presenceText
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
fun LazyItemScope.ProfileLikesItem(
    likes: Int,
    target: User,
    me: State<User?>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(0.5.dp, FmbColors.border)
            .background(FmbColors.panel),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Each cell has weight(1f), so the three cells split the row width into equal thirds.
        ProfileStat("ЛАЙКИ", likes.toString(), Modifier.weight(1f))
        ProfileStat("ПОИНТЫ", target.points.toString(), Modifier.weight(1f))
        // Any presenceText result other than the exact string "онлайн" is shown as OFFLINE.
        ProfileStat(
            "СТАТУС",
            if (presenceText(target, me.value?.id) == "онлайн") "ONLINE" else "OFFLINE",
            Modifier.weight(1f),
        )
    }
}
