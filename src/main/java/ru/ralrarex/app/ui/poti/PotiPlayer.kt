package ru.ralrarex.app.ui.poti

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.PotiRepository
import ru.ralrarex.app.data.PotiTrack
import ru.ralrarex.app.service.PotiPlaybackService

/**
 * Process-wide Poti player singleton, kept outside the composition tree.
 *
 * Engine = Media3 ExoPlayer. Handles audio focus, pauses when audio becomes noisy,
 * and connects to [PotiPlaybackService] through a MediaSession controller.
 *
 * Exposes an observable [State] backed by Compose state.
 */
object PotiPlayer {

    data class State(
        /** Id of the currently loaded playlist. */
        val queueId: String = "",
        val queue: List<PotiTrack> = emptyList(),
        val queueTitle: String = "",
        val cover: String = "",
        val index: Int = -1,
        val playing: Boolean = false,
        /** True while ExoPlayer is buffering (STATE_BUFFERING). */
        val buffering: Boolean = false,
        val positionMs: Long = 0L,
        val durationMs: Long = 0L,
        val shuffle: Boolean = false,
        val repeatAll: Boolean = false,
        /** Non-null after ExoPlayer reports onPlayerError for a track; reset by [clearError]. */
        val lastError: String? = null,
    ) {
        /**
         * Null when index is -1 or outside the queue.
         */
        val current: PotiTrack? get() = queue.getOrNull(index)
        val hasTrack: Boolean get() = current != null
    }

    private val stateStore = mutableStateOf(State())
    val state: State get() = stateStore.value
    private fun setState(value: State) { stateStore.value = value }

    @Volatile
    private var player: ExoPlayer? = null
    @Volatile
    private var playerContext: Context? = null
    /** Session controller future; the controller itself is not used for control flow. */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    private var ticker: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Returns the shared ExoPlayer, creating it on first use. */
    fun exoPlayer(context: Context): ExoPlayer = ensurePlayer(context)

    private fun ensurePlayer(context: Context): ExoPlayer {
        player?.let { return it }
        // The application context is kept, not the caller's, because the player outlives any
        // screen.
        val app = context.applicationContext
        playerContext = app
        val p = ExoPlayer.Builder(app)
            .build()
            .apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .build(),
                    /* handleAudioFocus = */ true,
                )
                setHandleAudioBecomingNoisy(true)
                addListener(object : Player.Listener {
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        setState(state.copy(playing = isPlaying))
                    }

                    override fun onPlaybackStateChanged(playbackState: Int) {
                        setState(state.copy(buffering = playbackState == Player.STATE_BUFFERING))
                        if (playbackState == Player.STATE_ENDED) onTrackEnded()
                    }

                    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                        val idx = this@apply.currentMediaItemIndex
                        // With shuffle on, a track that ends on its own is followed by a random one,
                        // as at the end of the queue, and not by the next in list order.
                        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO && state.shuffle) {
                            val pick = randomIndex()
                            if (pick != idx) { this@apply.seekTo(pick, 0L); return }
                        }
                        // currentMediaItemIndex can be negative when the timeline is empty, and
                        // that must not overwrite index.
                        if (idx >= 0) {
                            setState(state.copy(index = idx))
                        }
                        // New item — duration may not be known yet on every transition;
                        // the ticker updates it again once the player has fetched it.
                        setState(state.copy(durationMs = this@apply.duration.takeIf { it > 0 } ?: 0L))
                    }

                    // canSkip is false on the last track or when no index is set. Then only the
                    // message is stored and playback is left where it failed.
                    override fun onPlayerError(error: PlaybackException) {
                        // Report the error and, if there is a following track, skip to it.
                        val canSkip = state.index >= 0 && state.index < state.queue.lastIndex
                        setState(
                            state.copy(
                                lastError = if (canSkip)
                                    "Не удалось включить трек — переключаемся"
                                else
                                    "Не удалось включить трек",
                            )
                        )
                        if (canSkip) {
                            val pp = player ?: return
                            // An error leaves the player idle: it is prepared again for the next track.
                            pp.seekTo(state.index + 1, 0L)
                            pp.prepare()
                            pp.play()
                        }
                    }
                })
            }
        player = p
        startTicker()
        return p
    }

    private fun startSessionService(context: Context) {
        // Exceptions from startService, for example when the app may not start a service from the
        // background, are swallowed here.
        runCatching { context.startService(Intent(context, PotiPlaybackService::class.java)) }
    }

    fun ensureSession(context: Context) {
        startSessionService(context)
        connectController(context)
    }

    private fun connectController(context: Context) {
        // Only one controller future is built per process. If building throws before it is stored,
        // the field stays null and the next call tries again.
        if (controllerFuture != null) return
        runCatching {
            val app = context.applicationContext
            val token = SessionToken(app, ComponentName(app, PotiPlaybackService::class.java))
            val future = MediaController.Builder(app, token).buildAsync()
            controllerFuture = future
            // Resolve the controller once it is ready; failures are ignored.
            future.addListener({ runCatching { future.get() } }, MoreExecutors.directExecutor())
        }
    }

    private fun startTicker() {
        // One ticker loop serves the whole process. It reads the player on the main dispatcher
        // every 400 ms and is never cancelled here.
        if (ticker?.isActive == true) return
        ticker = scope.launch {
            while (isActive) {
                player?.let { p ->
                    val pos = p.currentPosition.coerceAtLeast(0L)
                    val dur = p.duration.takeIf { it > 0 } ?: 0L
                    // State is written only when position or duration changed, so observers are
                    // not notified on every 400 ms tick while paused.
                    if (pos != state.positionMs || dur != state.durationMs) {
                        setState(state.copy(positionMs = pos, durationMs = dur))
                    }
                }
                delay(400)
            }
        }
    }

    private fun mediaItem(
        context: Context,
        track: PotiTrack,
        queueId: String,
        queueTitle: String,
        cover: String,
    ): MediaItem {
        // Play the local offline file when present; otherwise stream.
        val local = PotiRepository.localTrackPath(context, queueId, track.id)
        val uri: Uri = if (local != null) Uri.fromFile(File(local)) else Uri.parse(PotiRepository.resolve(track.src))
        val artUri = PotiRepository
            .resolve(cover)
            .takeIf { it.isNotBlank() }
            ?.let(Uri::parse)

        val meta = MediaMetadata.Builder()
            .setTitle(track.title)
            .setArtist(queueTitle.ifBlank { "fmbpoti" })
            .setAlbumTitle(queueTitle.ifBlank { "fmbpoti" })
            .also { builder -> artUri?.let(builder::setArtworkUri) }
            .build()
        return MediaItem.Builder()
            .setUri(uri)
            .setMediaId(track.id)
            .setMediaMetadata(meta)
            .build()
    }

    fun playQueue(
        context: Context,
        tracks: List<PotiTrack>,
        startIndex: Int,
        queueTitle: String,
        cover: String,
        queueId: String = "",
    ) {
        // An empty list returns before the session or player is touched.
        if (tracks.isEmpty()) return
        ensureSession(context)
        val p = ensurePlayer(context)

        // Out-of-range start indices are clamped: with 5 tracks, 7 becomes 4 and -2 becomes 0.
        val safeIndex = startIndex.coerceIn(0, tracks.lastIndex)
        setState(
            state.copy(
                queueId = queueId,
                queue = tracks,
                queueTitle = queueTitle,
                cover = cover,
                index = safeIndex,
                positionMs = 0L,
            )
        )
        val items = tracks.map { track ->
            mediaItem(context, track, queueId, queueTitle, cover)
        }
        p.setMediaItems(items, safeIndex, /* startPositionMs = */ 0L)
        p.prepare()
        p.play()
    }

    fun shuffleAll(
        context: Context,
        tracks: List<PotiTrack>,
        queueTitle: String,
        cover: String,
        queueId: String = "",
    ) {
        if (tracks.isEmpty()) return
        // Start from a random track and switch shuffle on.
        val startIdx = if (tracks.size <= 1) 0 else Random.nextInt(tracks.size)
        playQueue(context, tracks, startIdx, queueTitle, cover, queueId)
        // The shuffle flag is set after playQueue, which keeps the old flag through copy, so
        // shuffleAll always ends with shuffle on.
        if (!state.shuffle) setState(state.copy(shuffle = true))
    }

    /** Seek inside the current queue to track [index] and start playback. */
    fun jumpTo(index: Int) {
        val p = player ?: return
        if (index in 0 until state.queue.size) {
            p.seekTo(index, /* positionMs = */ 0L)
            p.play()
        }
    }

    fun enqueue(context: Context, track: PotiTrack) {
        val p = ensurePlayer(context)
        // With an empty queue, the track starts a new one-track queue and plays at once instead of
        // being appended silently.
        if (state.queue.isEmpty()) {
            playQueue(context, listOf(track), 0, state.queueTitle.ifBlank { "fmbpoti" }, state.cover, state.queueId)
            return
        }
        // Tracks are matched by id, so adding a track that is already queued does nothing.
        if (state.queue.any { it.id == track.id }) return
        // Append to the end of the player's timeline as well.
        p.addMediaItem(mediaItem(context, track, state.queueId, state.queueTitle, state.cover))
        setState(state.copy(queue = state.queue + track))
    }

    /** True if [trackId] is already in the active queue. */
    fun isInQueue(trackId: String): Boolean = state.queue.any { it.id == trackId }

    /**
     * Insert [track] directly after the currently playing track in the queue.
     * If the queue is empty or has no current track, falls back to a normal [enqueue].
     */
    fun playNext(context: Context, track: PotiTrack) {
        if (state.queue.isEmpty() || state.index < 0) {
            enqueue(context, track)
            return
        }
        val p = ensurePlayer(context)
        // The player timeline and queue must be changed at the same position so their indices stay
        // aligned.
        val insertAt = (state.index + 1).coerceAtMost(state.queue.size)
        p.addMediaItem(insertAt, mediaItem(context, track, state.queueId, state.queueTitle, state.cover))
        val updated = state.queue.toMutableList().apply { add(insertAt, track) }
        setState(state.copy(queue = updated))
    }

    /** Remove a single track from the queue without breaking playback. */
    fun removeFromQueue(index: Int) {
        val p = player ?: return
        if (index !in state.queue.indices) return
        // The last remaining track is cleared through stop and clearMediaItems, and the state is
        // reset to the same empty form clearQueue uses, with index -1.
        if (state.queue.size <= 1) {
            p.stop()
            p.clearMediaItems()
            setState(state.copy(queue = emptyList(), index = -1, playing = false, positionMs = 0L, durationMs = 0L))
            return
        }
        p.removeMediaItem(index)
        val updated = state.queue.toMutableList().apply { removeAt(index) }
        val newIndex = when {
            // Removing a track before the current one shifts the current index down by one.
            // Removing the current track keeps the same index, which now points at the following
            // track, clamped when it was last: with 4 tracks, index 3, removing 3 gives index 2.
            index < state.index -> state.index - 1
            index == state.index -> state.index.coerceIn(0, updated.lastIndex)
            else -> state.index
        }
        setState(state.copy(queue = updated, index = newIndex))
    }

    fun clearQueue() {
        val p = player ?: return
        p.stop()
        p.clearMediaItems()
        setState(state.copy(queue = emptyList(), index = -1, playing = false, positionMs = 0L, durationMs = 0L))
    }

    fun clearError() {
        if (state.lastError != null) setState(state.copy(lastError = null))
    }

    fun toggle(context: Context) {
        val p = player ?: return
        if (p.isPlaying) p.pause() else {
            // The session service is started again before resuming, in case it is no longer
            // running.
            ensureSession(context)
            p.play()
        }
    }

    fun next(context: Context) {
        val p = player ?: return
        if (state.queue.isEmpty()) return
        // Shuffle is applied here by choosing the index, not through the player's own shuffle
        // mode. The media-item order never changes.
        if (state.shuffle) {
            p.seekTo(randomIndex(), /* positionMs = */ 0L)
            p.play()
        } else {
            p.seekToNextMediaItem()
            p.play()
        }
    }

    fun previous(context: Context) {
        val p = player ?: return
        // Standard media-player convention: if we're more than 4 s into the track,
        // pressing "back" restarts the current track instead of jumping to the prev.
        if (p.currentPosition > 4_000L) {
            p.seekTo(0L)
            return
        }
        p.seekToPreviousMediaItem()
        p.play()
    }

    fun seekTo(ms: Long) {
        player?.seekTo(ms.coerceAtLeast(0L))
        // Position is written to the state at once so observers see the new value before the next
        // tick reads it from the player.
        setState(state.copy(positionMs = ms.coerceAtLeast(0L)))
    }

    fun toggleShuffle() {
        // Only flips the flag; the player's media-item order is left unchanged.
        setState(state.copy(shuffle = !state.shuffle))
    }

    fun toggleRepeat() {
        // Without a player the flag is not flipped either, so the state and the player's repeat
        // mode stay in step.
        val p = player ?: return
        val next = !state.repeatAll
        setState(state.copy(repeatAll = next))
        p.repeatMode = if (next) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    }

    fun stop() {
        // Only pauses. The queue, index and media items are kept.
        player?.pause()
    }

    /** Called when playback reaches the end. Honors shuffle / repeat-all. */
    private fun onTrackEnded() {
        // repeatAll is checked before shuffle, so with both on, the end of playback restarts from
        // index 0 rather than a random track.
        when {
            state.repeatAll -> {
                player?.seekTo(0, 0L); player?.play()
            }
            state.shuffle -> {
                val next = randomIndex()
                player?.seekTo(next, 0L)
                player?.play()
            }
            // If neither repeat-all nor shuffle is on, playback stops after the last track and the
            // state is marked not playing at position 0.
            state.index < state.queue.lastIndex -> {
                player?.seekTo(state.index + 1, 0L)
                player?.play()
            }
            else -> setState(state.copy(playing = false, positionMs = 0))
        }
    }

    /**
     * Returns a different index from the current one whenever the queue has two or more tracks. Up
     * to 8 random draws are tried, then it falls back to the following track, wrapping round: with
     * 3 tracks and index 2 that gives 0. If index is -1, the first draw always differs, so the
     * loop runs once.
     */
    private fun randomIndex(): Int {
        if (state.queue.size <= 1) return 0
        val current = state.index
        // Avoid landing on the same track twice in a row when there's any alternative.
        var pick = current
        var tries = 0
        while (pick == current && tries < 8) {
            pick = Random.nextInt(state.queue.size)
            tries++
        }
        return if (pick == current) (current + 1) % state.queue.size else pick
    }
}
