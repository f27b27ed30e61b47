/*
 * Singleton factory that returns a new, separate Boolean state starting at false on every call.
 */
package ru.ralrarex.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AppRootGuestBrowsingState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
