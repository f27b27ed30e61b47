/*
 * Two small composables for the chat list: the placeholder for a chat with no messages, and the
 * centred date label placed before each day's first message.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.formatDate
import ru.ralrarex.app.ui.theme.FmbColors

/** Placeholder of a chat without messages. */
@Composable
internal fun EmptyChatState() {
    FmbEmpty("Сообщений пока нет. Напиши первым!")
}

/** Date above the first message of a day. */
@Composable
internal fun DayHeader(timestamp: Long) {
    // Full width with centred content, so the label sits in the middle of the row, with 8 dp above
    // and below.
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        // Background comes before the inner padding, so the panel colour also fills the 10 dp and
        // 3 dp margin around the date.
        Text(
            formatDate(timestamp),
            modifier = Modifier.background(FmbColors.panel2).padding(horizontal = 10.dp, vertical = 3.dp),
            color = FmbColors.dim,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
