/*
 * Runs one playlist download at a time on an IO scope and publishes its progress as Compose state.
 * toggle starts a download, cancels it or deletes stored tracks, depending on the current state
 * and what is already on disk. Progress callbacks and the final result write state only while
 * their coroutine is still active. A finished, failed or removed playlist leaves
 * finishedPlaylistId set until consumeFinished reads it and resets the state.
 */
package ru.ralrarex.app.ui.poti

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack

object PotiDownloads {
    data class State(
        val playlistId: String = "",
        val title: String = "",
        val done: Int = 0,
        val total: Int = 0,
        val running: Boolean = false,
        val error: String = "",
        val finishedPlaylistId: String = "",
    )

    var state by mutableStateOf(State())
        private set

    private var job: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun isRunning(playlistId: String): Boolean =
        state.running && state.playlistId == playlistId

    /**
     * A press while another playlist downloads does nothing, and a press on the running one
     * cancels it. A playlist that is already downloaded is removed instead of being fetched again.
     */
    fun toggle(context: Context, playlistId: String, title: String, tracks: List<PotiTrack>) {
        if (tracks.isEmpty()) return
        if (state.running) {
            if (state.playlistId == playlistId) cancel()
            return
        }
        if (PotiRepository.isDownloaded(context, playlistId, tracks)) {
            PotiRepository.removeDownload(context, playlistId)
            state = State(finishedPlaylistId = playlistId)
            return
        }
        job = scope.launch {
            state = State(
                playlistId = playlistId,
                title = title,
                done = 0,
                total = tracks.size,
                running = true,
            )
            // After cancel() isActive is false: a cancelled download no longer writes the state,
            // which may belong to the next download by then.
            val result = PotiRepository.download(context, playlistId, tracks) { done, total ->
                if (isActive) state = state.copy(done = done, total = total)
            }
            if (result.isSuccess && isActive) {
                state = State(finishedPlaylistId = playlistId)
            }
            result.exceptionOrNull()?.takeIf { isActive }?.let { e ->
                state = State(
                    error = e.message ?: "Не удалось скачать плейлист",
                    finishedPlaylistId = playlistId,
                )
            }
            // Clears the handle only if it still points to this coroutine, so a job launched after
            // a cancel keeps its own reference.
            if (job === coroutineContext[Job]) job = null
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
        state = State()
    }

    /**
     * Returns the id of the last finished or removed playlist, or a blank string. It resets state
     * only when an id was present, so each event is handled once.
     */
    fun consumeFinished(): String {
        val id = state.finishedPlaylistId
        if (id.isNotBlank()) state = State()
        return id
    }
}
