/*
 * Builds the content lambda for one lazy-list item: a card holding the post creation form. The
 * title and body fields read and write the caller's `MutableState` values. The buttons launch the
 * caller's photo and video pickers. The picked files reach the caller through its own launcher
 * callbacks, not through this code. Any edit to either field clears the shared error state, so an
 * old error message goes away as soon as the user types.
 */
package ru.ralrarex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.util.MediaUtils

/**
 * Returns a lambda instead of drawing UI at once, so the caller can pass it as item content. All
 * state is read inside the lambda, so Compose redraws the item when that state changes.
 */
internal fun createPostFormItem(
    title: MutableState<String>,
    content: MutableState<String>,
    error: MutableState<String>,
    picker: ManagedActivityResultLauncher<String, List<Uri>>,
    videoPicker: ManagedActivityResultLauncher<String, Uri?>,
    me: State<User?>,
): @Composable LazyItemScope.() -> Unit = {
    FmbCard {
        Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
            FmbTextField(
                value = title.value,
                onValueChange = {
                    title.value = it
                    error.value = ""
                },
                label = "Заголовок (необязательно)",
            )
            FmbTextField(
                value = content.value,
                onValueChange = {
                    content.value = it
                    error.value = ""
                },
                label = "Текст поста",
                singleLine = false,
                minLines = 7,
            )
            // The count uses `String.length`, which counts UTF-16 code units. A single emoji
            // outside the basic plane therefore adds 2 to the shown number.
            Text("${content.value.length} символов", color = FmbColors.dim, style = MaterialTheme.typography.labelSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.CenterVertically) {
                // The MIME pattern is the launcher's input. `picker` yields a list of `Uri`
                // values, while `videoPicker` yields one `Uri` or null.
                FmbButton("Фото", onClick = { picker.launch("image/*") }, secondary = true, icon = Icons.Default.AddPhotoAlternate)
                FmbButton("Видео", onClick = { videoPicker.launch("video/*") }, secondary = true, icon = Icons.Default.Videocam)
            }
            // The video limit comes from `MediaUtils.uploadLimitMb` for the current `me` value, so
            // the text changes when the user changes.
            Text(
                "До 10 вложений. Фото сжимаются до 1920px, видео — до ${MediaUtils.uploadLimitMb(me.value)} МБ.",
                color = FmbColors.muted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
