/*
 * Sends the trimmed title and content, the attachments and the community to the view model's
 * createPost. On success it clears the title, content and attachments, then calls onDone. On
 * failure it stores the exception message, or a fallback text when there is none.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.MediaItem

// Coroutine body that publishes the post and then clears the form or shows the error.
internal class CommunityPostSubmit(private val vm: AppViewModel, private val community: Community, private val onDone: () -> Unit, private val titleState: MutableState<String>, private val contentState: MutableState<String>, private val mediaState: MutableState<List<MediaItem>>, private val busyState: MutableState<Boolean>, private val errorState: MutableState<String?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = vm.createPost(titleState.value.trim(), contentState.value.trim(), mediaState.value, community)
        // Busy is cleared on both outcomes, so the form becomes usable again even after a failure.
        busyState.value = false
        if (result.isSuccess) {
            titleState.value = ""
            contentState.value = ""
            mediaState.value = emptyList()
            onDone()
        } else errorState.value = result.exceptionOrNull()?.message ?: "Ошибка"
    }
}
