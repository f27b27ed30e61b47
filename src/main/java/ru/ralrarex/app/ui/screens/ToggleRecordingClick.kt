/*
 * Handles taps on the record button. During a recording, it stops the recording through
 * stopRecording and passes along the chat and recorder state. Otherwise it starts nothing itself
 * and only opens the record menu. That menu's voice entry then starts recording through
 * toggleRecording.
 */
package ru.ralrarex.app.ui.screens

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo
import java.io.File

internal class ToggleRecordingClick(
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
    private val text: MutableState<String>,
    private val showRecordMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The first tap only shows the menu, so starting a voice recording takes two taps. A later
        // tap, while recording.value is true, ends the recording.
        if (recording.value) stopRecording(scope, recorder, recording, recordFile, recordStartedAt, vm, error, busy, isGroup, state, peerId, messages, replyTo, polled, text, true)
        else showRecordMenu.value = true
    }
}
