package ru.ralrarex.app.service

import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import ru.ralrarex.app.ui.poti.PotiPlayer

/**
 * Media session around the process-wide Poti player ([PotiPlayer.exoPlayer]): gives the system
 * the media notification and lets controllers (headset, lock screen, [PotiPlayer]'s controller)
 * drive playback.
 */
class PotiPlaybackService : MediaSessionService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        session = MediaSession.Builder(this, PotiPlayer.exoPlayer(this)).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        // The player belongs to PotiPlayer and outlives the service, so only the session is
        // released here.
        session?.release()
        session = null
        super.onDestroy()
    }
}
