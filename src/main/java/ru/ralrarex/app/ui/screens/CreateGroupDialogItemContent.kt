/*
 * Renders one row of the create-group candidate list: the user at the given index, with avatar,
 * username and a check mark when that user is chosen. The selection is a shared MutableState
 * holding a set of user ids. Each row reads it to decide its look, and passes it to
 * CreateGroupUserToggle, which becomes the row's click handler.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.theme.FmbColors

internal class CreateGroupDialogItemContent(
    private val items: List<User>,
    private val selected: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise List.get throws IndexOutOfBoundsException.
        val user = items[index]
        // Reading selected.value inside the composable makes this row recompose whenever a new set
        // is assigned.
        val isSelected = selected.value.contains(user.id)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = CreateGroupUserToggle(isSelected, user, selected))
                .padding(vertical = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FmbAvatar(user, user.username, 32)
            Spacer(Modifier.width(9.dp))
            Text(
                text = user.username,
                modifier = Modifier.weight(1f),
                color = FmbColors.text,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (isSelected) {
                Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = FmbColors.accent)
            }
        }
    }
}
