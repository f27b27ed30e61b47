/*
 * Bundles the recorder, recording flag, output file and start time with the chat's send context
 * into a no-argument callable. The send context is the view model, peer, group flag, messages,
 * reply, polled list and text. Invoking the callable forwards everything to stopRecording, so a
 * control can hold the stop action as a plain function value.
 */
package ru.ralrarex.app.ui.screens

import android.media.MediaRecorder

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import java.io.File

import kotlinx.coroutines.CoroutineScope

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.ReplyTo

internal class StopRecordingAction(
    private val scope: CoroutineScope,
    private val recorder: MutableState<MediaRecorder?>,
    private val recording: MutableState<Boolean>,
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
) : () -> Unit {
    override fun invoke() {
        // The trailing false is passed by position after named arguments. Kotlin allows this only
        // when every named argument sits in its own parameter position. What the flag means is
        // defined by stopRecording.
        stopRecording(
            scope = scope,
            recorder = recorder,
            recording = recording,
            recordFile = recordFile,
            recordStartedAt = recordStartedAt,
            vm = vm,
            error = error,
            busy = busy,
            isGroup = isGroup,
            state = state,
            peerId = peerId,
            messages = messages,
            replyTo = replyTo,
            polled = polled,
            text = text,
            false,
        )
    }
}
