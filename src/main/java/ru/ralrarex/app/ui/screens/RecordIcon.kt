/*
 * Draws the record button's icon from the shared recording flag: a red stop icon while recording,
 * and a muted video camera icon otherwise.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.ui.theme.FmbColors

internal class RecordIcon(
    private val recording: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Both the icon and the tint read recording.value during composition, so the button
        // redraws whenever that state changes.
        Icon(if (recording.value) Icons.Filled.Stop else Icons.Filled.Videocam, "Видео или голосовое", Modifier.size(21.dp), tint = if (recording.value) FmbColors.red else FmbColors.muted)
    }
}
