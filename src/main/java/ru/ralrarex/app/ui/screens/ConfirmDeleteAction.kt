/*
 * Confirms deleting a post: it clears the dialog flag at once, then deletes the post in a
 * coroutine and navigates back.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post

private class ConfirmDeleteAction(
    private val scope: CoroutineScope,
    private val showDeleteDelegate: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val post: Post,
    private val onBack: () -> Unit,
) : Function0<Unit> {
    override fun invoke(): Unit {
        showDeleteDelegate.value = false
        scope.launch {
            vm.deletePost(post.id)
            // Runs only after deletePost returns, so leaving the screen always follows the
            // deletion.
            onBack()
        }
    }
}
