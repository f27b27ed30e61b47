/*
 * Toggles the like on one post through AppViewModel in a coroutine on the given scope; guests are
 * sent to the auth prompt instead and nothing is launched.
 */
package ru.ralrarex.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post

internal class LikeAction(
    private val isGuest: Boolean,
    private val onNeedAuth: () -> Unit,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        if (isGuest) {
            onNeedAuth()
        } else {
            scope.launch {
                vm.toggleLike(post.id)
            }
        }
    }
}
