/*
 * Click handler that sets showFollowers to true wherever a () -> Unit is expected.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowFollowersClick(
    private val showFollowers: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFollowers.value = true
    }
}
