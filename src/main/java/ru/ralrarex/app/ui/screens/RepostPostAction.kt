/*
 * Launches a coroutine in the given scope so the view model toggles the repost of this post
 * without blocking the caller.
 */
package ru.ralrarex.app.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post

internal class RepostPostAction(
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val post: Post
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            vm.toggleRepost(post.id)
        }
    }
}
