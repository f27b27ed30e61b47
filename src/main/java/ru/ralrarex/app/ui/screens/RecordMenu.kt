/*
 * Supplies the two entries of the record dropdown menu. Each entry first hides the menu through
 * the shared showRecordMenu flag. The video note entry then only raises videoRecorderOpen, for
 * another part of the screen to react to. The voice entry forwards the whole chat and recording
 * state to toggleRecording. Most fields are held only so they can be passed on unchanged.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.media.MediaRecorder
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import java.io.File

internal class RecordMenu(
    private val showRecordMenu: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val context: Context,
    private val micPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val recording: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val recorder: MutableState<MediaRecorder?>,
    private val recordFile: MutableState<File?>,
    private val recordStartedAt: MutableState<Long>,
    private val vm: AppViewModel,
    private val error: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val isGroup: Boolean,
    private val state: State<FullState>,
    private val peerId: String,
    private val messages: List<Message>,
    private val replyTo: MutableState<ReplyTo?>,
    private val polled: MutableState<List<Message>>,
    private val text: MutableState<String>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // This handler is wrapped in remember, so one lambda instance is kept across
        // recompositions of this menu.
        DropdownMenuItem(text = { Text("Видеокружок") }, onClick = remember { ({ showRecordMenu.value = false; videoRecorderOpen.value = true }) })
        // Unlike the entry above, this handler is rebuilt on each composition and reads the
        // current RecordMenu's fields when it is clicked.
        DropdownMenuItem(text = { Text("Голосовое") }, onClick = { showRecordMenu.value = false; toggleRecording(context, micPermission, recording, scope, recorder, recordFile, recordStartedAt, vm, error, busy, isGroup, state, peerId, messages, replyTo, polled, text) })
    }
}
