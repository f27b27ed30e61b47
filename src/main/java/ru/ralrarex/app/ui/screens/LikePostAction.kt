/*
 * Launches a coroutine in the given scope that asks the view model to toggle the like on this
 * post.
 */
package ru.ralrarex.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post

internal class LikePostAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            vm.toggleLike(post.id)
        }
    }
}
