/*
 * Forwards a profile id unchanged to the supplied profile-opening callback.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.User

internal class ProfileOpener(
    private val me: User?,
    private val onOpenProfile: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(id: String) {
        onOpenProfile(id)
    }
}
