/*
 * Chooses which info panel a tap opens by setting one of two shared flags.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ProfileOrGroupInfoAction(
    private val isGroup: Boolean,
    private val isFavorite: Boolean,
    private val showGroupInfo: MutableState<Boolean>,
    private val showChatProfile: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Group is checked first, even for a favorite; a favorite chat that is not a group sets no
        // flag.
        when {
            isGroup -> showGroupInfo.value = true
            !isFavorite -> showChatProfile.value = true
        }
    }
}
