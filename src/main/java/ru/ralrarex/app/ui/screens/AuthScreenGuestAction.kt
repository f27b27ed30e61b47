/*
 * Forwards each invocation to the guest callback given at construction, adding no logic of its
 * own.
 */
package ru.ralrarex.app.ui.screens

internal class AuthScreenGuestAction(private val onContinueAsGuest: () -> Unit) :
    () -> Unit {
    override fun invoke() {
        onContinueAsGuest()
    }
}
