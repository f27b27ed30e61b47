/*
 * Renders a comment box for a post inside a lazy list item: a multi-line text field, the last
 * error when there is one, and a submit button. The text, error and busy flags are MutableState
 * owned by the caller, so the form and submitComment read and write the same values. A tap sets
 * busy and clears the error, then launches submitComment in the caller's scope. submitComment
 * clears busy after addComment returns, which enables the button again.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.theme.FmbColors

@Composable
internal fun LazyItemScope.CommentForm(
    comment: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
    scope: CoroutineScope,
    vm: AppViewModel,
    post: Post,
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        FmbTextField(
            comment.value, { comment.value = it },
            "Комментарий", singleLine = false, minLines = 2,
        )
        // The error is only non-blank after a failed submit. It holds the failure's message, or
        // the fallback text when that message is null.
        if (error.value.isNotBlank()) {
            Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
        }
        FmbButton(
            if (busy.value) "Отправка…" else "Отправить",
            onClick = {
                // Ignore taps while a submission is running or the comment is blank
                if (!busy.value && comment.value.isNotBlank()) {
                    // busy is set at once, before the coroutine runs, so a second quick tap fails
                    // the check above. Clearing the error hides the last failure while the new
                    // attempt runs.
                    busy.value = true; error.value = ""
                    scope.launch { submitComment(vm, post, comment, busy, error) }
                }
            },
            modifier = Modifier.fillMaxWidth(), enabled = !busy.value
        )
    }
}

/**
 * Posts the comment. On success the field is cleared; on failure the text stays and the reason goes
 * to error. busy is cleared either way.
 */
internal suspend fun submitComment(
    vm: AppViewModel,
    post: Post,
    comment: MutableState<String>,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
) {
    // The text is trimmed before sending, so "  hi " is sent as "hi". The blank check in the click
    // handler means at least one non-space character remains.
    vm.addComment(post.id, comment.value.trim())
        .onSuccess { comment.value = "" }
        .onFailure { error.value = it.message ?: "Не удалось отправить комментарий" }
    // This runs after whichever branch applied, and it enables the button again.
    busy.value = false
}
