/*
 * Compose DisposableEffect body that does nothing on start and stops voice playback when the
 * effect leaves composition.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal object ChatScreenDisposeEffect : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult =
        scope.onDispose { stopVoicePlayback() }
}
