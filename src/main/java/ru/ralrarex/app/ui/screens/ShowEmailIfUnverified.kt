/*
 * Sets the shared email flag to true only when the target's email is unverified; otherwise it
 * stays unchanged.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

import ru.ralrarex.app.data.User

internal class ShowEmailIfUnverified(
    private val target: User,
    private val showEmailState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!target.emailVerified) {
            showEmailState.value = true
        }
    }
}
