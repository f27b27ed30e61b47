/*
 * Click handler that sets showFollowing to true wherever a () -> Unit is expected.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowFollowingClick(
    private val showFollowing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFollowing.value = true
    }
}
