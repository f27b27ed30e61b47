package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import ru.ralrarex.app.AppViewModel

/**
 * Switch handler of the notification section: writes the switch state, which redraws it, and
 * vm.settings.notifySound, which keeps it.
 */
internal class NotifySoundSetter(
    private val vm: AppViewModel,
    private val state: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        state.value = value
        vm.settings.notifySound = value
    }
}
