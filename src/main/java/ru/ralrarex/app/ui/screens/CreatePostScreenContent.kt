/*
 * Builds the create-or-edit post screen as lazy list items and runs the publish step.
 * CreatePostScreenContent adds the items in a fixed order each time it is invoked: a page header,
 * the author row, the form, the media strip, the community chips, and a footer with upload
 * progress, error text and the button. Every State holder is shared with the caller, so the chips,
 * the media strip and publishAction read and write the same selection, text, media, error and busy
 * values. publishAction checks those values, then calls editPost or createPost on the view model
 * in a coroutine from the given scope.
 */
package ru.ralrarex.app.ui.screens

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbChip
import ru.ralrarex.app.ui.components.FmbSectionHeader
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Because the class has the type (LazyListScope) -> Unit, an instance can be used where a lazy
 * list builder is expected. The conditions in invoke are read on each call, so which items appear
 * follows the state values at that moment.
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
    private val videoPicker: ManagedActivityResultLauncher<String, Uri?>,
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

        // The author row is left out while me.value is null.
        me.value?.let { user ->
            listScope.item {
                userHeader(user, myCommunities, selectedCommunityId)
            }
        }

        listScope.item {
            // createPostFormItem returns a builder, and it is applied to this item's own scope.
            createPostFormItem(title, content, error, picker, videoPicker, me)(this)
        }

        // With no attachments the strip item is not added at all.
        if (media.value.isNotEmpty()) {
            listScope.item {
                mediaStrip(media)
            }
        }

        // With no communities there are no chips, and publishing cannot pass the community check.
        if (myCommunities.isNotEmpty()) {
            listScope.item {
                communityPicker(myCommunities, selectedCommunityId)
            }
        }

        listScope.item {
            // Прогресс загрузки на сервер, пока известен процент
            val percent = uploadPercent.value
            // A null percent hides the indicator and its label. A value of 40 shows "Загрузка на
            // сервер: 40%".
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
            if (error.value.isNotBlank()) {
                Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
            }
            // Busy is checked first, so a save of an edit also reads "Публикация…". Disabling the
            // button while busy stops a second tap from launching another save. A new onClick
            // lambda is built on each composition.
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

/** Page title: editing an existing post or writing a new one. */
@Composable
internal fun editingHeader(editing: Post?) {
    FmbSectionHeader(if (editing != null) "Редактирование поста" else "Новый пост", accent = true)
}

/** The author and the community the post goes to, or a hint to pick one. */
@Composable
internal fun userHeader(user: User, myCommunities: List<Community>, selectedCommunityId: MutableState<String?>) {
    // This is null when no id is selected or when the selected id is not in myCommunities. In that
    // case the hint depends on whether the list is empty.
    val community = myCommunities.firstOrNull { it.id == selectedCommunityId.value }
    Row(verticalAlignment = Alignment.CenterVertically) {
        FmbAvatar(user, user.username, 36)
        Spacer(Modifier.width(10.dp))
        Column {
            Text(user.username, color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
            Text(
                community?.let { "в ${it.name}" } ?: if (myCommunities.isEmpty()) "Нужно вступить в часть ФМБ" else "Выберите часть ФМБ",
                color = FmbColors.muted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** Attached media as a row of thumbnails; each cell's × removes it (MediaRowContent). */
@Composable
internal fun mediaStrip(media: MutableState<List<MediaItem>>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), content = MediaRowContent(media))
}

/** One chip per community of the user; tapping a chip makes it the post's community. */
@Composable
internal fun communityPicker(myCommunities: List<Community>, selectedCommunityId: MutableState<String?>) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Community ids are the item keys, so they must be unique within myCommunities.
        items(myCommunities, key = { it.id }) { c ->
            FmbChip(c.name, c.id == selectedCommunityId.value) { selectedCommunityId.value = c.id }
        }
    }
}

/**
 * Saving needs all of these: a community from myCommunities, a trimmed title and text of at least
 * 2 characters each, and at least one media item. When editing, only title, content and media go
 * to editPost. On success the fields are cleared before onBack. Busy is reset in finally, while a
 * failed check returns before busy is set.
 */
internal fun publishAction(
    myCommunities: List<Community>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    content: MutableState<String>,
    media: MutableState<List<MediaItem>>,
    error: MutableState<String>,
    selectedCommunityId: MutableState<String?>,
    editing: Post?,
    vm: AppViewModel,
    onBack: () -> Unit,
    title: MutableState<String>,
): () -> Unit = {
    scope.launch {
        // The selection is read when the coroutine runs, not when the lambda was built.
        val community = myCommunities.firstOrNull { it.id == selectedCommunityId.value }
        // Values are checked after trimming, so a title of " a " trims to "a" with length 1 and
        // fails. The community check also applies when editing, even though editPost is not given
        // the community.
        if (community == null || title.value.trim().length < 2 || content.value.trim().length < 2 || media.value.isEmpty()) {
            error.value = "Нужны: часть ФМБ, заголовок (2+ символа), текст (2+ символа) и минимум одно медиа"
            return@launch
        }
        // Busy is set only after the checks pass, so a rejected tap leaves the button enabled. The
        // old error is cleared before the request.
        busy.value = true
        error.value = ""
        try {
            if (editing != null) {
                // getOrThrow turns a failed Result into an exception, and the catch below handles
                // it.
                vm.editPost(editing.id, title.value, content.value, media.value).getOrThrow()
            } else {
                vm.createPost(title.value, content.value, media.value, community).getOrThrow()
            }
            // The fields are cleared only on success. After a failure they keep their values so
            // the user can try again.
            title.value = ""
            content.value = ""
            media.value = emptyList()
            onBack()
        } catch (e: Exception) {
            // An exception with a null message falls back to the generic text.
            error.value = e.message ?: "Не удалось сохранить пост"
        } finally {
            // This runs after success, including after onBack, and after any caught failure.
            busy.value = false
        }
    }
}
