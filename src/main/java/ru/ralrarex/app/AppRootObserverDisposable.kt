/*
 * Cleanup result for a Compose DisposableEffect. When the effect leaves composition or restarts,
 * dispose detaches the lifecycle observer from its owner and marks the app as no longer in the
 * foreground.
 */
package ru.ralrarex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AppRootObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        AppRuntime.setForeground(false)
    }
}
