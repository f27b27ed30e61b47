/*
 * Builds the form a community member uses to write a post, keeping title, text, attached media,
 * the busy flag and the last error in state that is remembered across recompositions. Two system
 * pickers fill the media list. Each launches a coroutine in the composition's scope and passes it
 * the busy flag, the chosen uris, the context and the media holder; the video picker also passes
 * the current user. The publish button hands all these holders, with the view model, the community
 * and onDone, to CommunityPostSubmitAction, which reads them when tapped.
 */
package ru.ralrarex.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Post form for community members: title, text, up to 10 photos or videos. One busy flag covers
 * both uploads and publishing.
 */
@Composable
internal fun CommunityPostComposer(vm: AppViewModel, community: Community, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The State itself, not its value, goes to the video upload, so any read made there sees the
    // value current at that time.
    val me = vm.currentUser.collectAsState()
    val title = remember { mutableStateOf("") }
    val content = remember { mutableStateOf("") }
    // Starts empty. The preview row below appears only once this list has items.
    val media = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // PickMultipleVisualMedia(10) caps one pick at 10 items. The callback gets the chosen uris,
    // which is an empty list when the user backs out.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(10)) { uris ->
        scope.launch { uploadPickedPhotos(busy, uris, context, media) }
    }
    // GetMultipleContents takes its MIME type at launch, not here, and sets no item limit, unlike
    // the photo picker.
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        scope.launch { uploadPickedVideos(busy, me, uris, context, media) }
    }
    FmbCard {
        FmbTextField(title.value, CommunityPostTitleChange(title), "Заголовок")
        Spacer(Modifier.height(8.dp))
        FmbTextField(content.value, CommunityPostContentChange(content), "Текст", singleLine = false, minLines = 3)
        // The preview row is left out entirely while nothing is attached, so an empty form has no
        // blank gap.
        if (media.value.isNotEmpty()) {
            LazyRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), content = MediaRowContent(media))
        }
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            FmbButton("Фото", PhotoPickerClick(photoPicker), outlined = true, small = true, icon = Icons.Filled.AddPhotoAlternate)
            FmbButton("Видео", VideoPickerClick(videoPicker), outlined = true, small = true, icon = Icons.Filled.Videocam)
            // The weighted spacer takes the leftover width and pushes the publish button to the
            // right edge.
            Spacer(Modifier.weight(1f))
            // While busy the label shrinks to an ellipsis. The action is built with the state
            // holders themselves rather than their values, so what it reads at tap time is
            // current.
            FmbButton(if (busy.value) "…" else "Опубликовать", CommunityPostSubmitAction(scope, busy, title, content, error, vm, community, onDone, media), small = true)
        }
        // Shown only while error holds a message; setting it back to null removes the line from
        // the card.
        error.value?.let { Text(it, color = FmbColors.red, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp)) }
    }
}
