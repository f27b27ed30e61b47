package ru.ralrarex.app.ui.screens

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Builds the create/edit post screen as lazy list items. The order of the item calls is the order
 * on screen.
 */
internal class CreatePostScreenContent(
    private val myCommunities: List<Community>,
    private val editing: Post?,
    private val me: State<User?>,
    private val selectedCommunityId: MutableState<String?>,
    private val title: MutableState<String>,
    private val content: MutableState<String>,
    private val error: MutableState<String>,
    private val picker: ManagedActivityResultLauncher<String, List<Uri>>,
    private val videoPicker: ManagedActivityResultLauncher<String, Uri>,
    private val media: MutableState<List<MediaItem>>,
    private val uploadPercent: State<Int?>,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val onBack: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            editingHeader(editing)
        }

        // The user header is added only once the current user is known. A null user skips it.
        me.value?.let { user ->
            listScope.item {
                userHeader(user, myCommunities, selectedCommunityId)
            }
        }

        listScope.item {
            titleAndContentFields(title, content, error, picker, videoPicker, me)
        }

        // The media strip is added only when something is attached.
        if (media.value.isNotEmpty()) {
            listScope.item {
                mediaStrip(media)
            }
        }

        // The community picker is left out entirely when the user belongs to no communities.
        if (myCommunities.isNotEmpty()) {
            listScope.item {
                communityPicker(myCommunities, selectedCommunityId)
            }
        }

        // Progress, error and button share one item, so they always scroll together.
        listScope.item {
            // Прогресс загрузки на сервер, пока известен процент
            val percent = uploadPercent.value
            // A null percent means no upload progress is known, so the row is hidden.
            if (percent != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(13.dp),
                        color = FmbColors.accent,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "Загрузка на сервер: $percent%",
                        color = FmbColors.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Blank errors are not shown, so clearing means setting an empty or whitespace string.
            if (error.value.isNotBlank()) {
                Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
            }
            // The busy label wins over the edit/create label. Disabling while busy blocks a second
            // publish.
            FmbButton(
                text = if (busy.value) "Публикация…" else if (editing != null) "Сохранить" else "Опубликовать",
                onClick = publishAction(
                    myCommunities,
                    scope,
                    busy,
                    content,
                    media,
                    error,
                    selectedCommunityId,
                    editing,
                    vm,
                    onBack,
                    title,
                ),
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy.value,
            )
        }
    }
}
