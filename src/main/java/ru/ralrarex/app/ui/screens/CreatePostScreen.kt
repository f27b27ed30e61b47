/*
 * Builds the screen for writing a new post or editing one found in the view model's posts by
 * editPostId. The form fields are Compose state keyed on that id, so a different id starts them
 * afresh, and a launched effect refills them once the edited post shows up in state. Two pickers
 * pass chosen photos or a video to addPickedMedia and addPickedVideo in a coroutine, sharing the
 * busy, error and media holders with the form. The list items and publishing are handed to
 * CreatePostScreenContent with all that state.
 */
package ru.ralrarex.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MediaItem
import ru.ralrarex.app.data.UploadProgress
import ru.ralrarex.app.ui.components.FmbBackground

@Composable
fun CreatePostScreen(vm: AppViewModel, editPostId: String? = null, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    val currentUser = vm.currentUser.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Null for a new post, when the id is not among the loaded posts, or while state itself is
    // null.
    val editing = state?.posts?.find { it.id == editPostId }
    val title = remember(editPostId) { mutableStateOf(editing?.title ?: "") }
    val content = remember(editPostId) { mutableStateOf(editing?.content ?: "") }
    val media = remember(editPostId) { mutableStateOf<List<MediaItem>>(editing?.media ?: emptyList()) }
    val selectedCommunityId = remember(editPostId) { mutableStateOf(editing?.communityId) }
    // Unlike the form fields, busy and error are not keyed on editPostId, so they carry over when
    // the edited post changes.
    val busy = remember { mutableStateOf(false) }
    val uploadPercent = UploadProgress.percent.collectAsState()
    val error = remember { mutableStateOf("") }
    // Initial values are read only on first composition; if posts load later, editing goes from
    // null to the post and this copies its fields, replacing anything typed meanwhile.
    LaunchedEffect(editing?.id) {
        if (editing != null) {
            title.value = editing.title
            content.value = editing.content
            media.value = editing.media
            selectedCommunityId.value = editing.communityId
        }
    }
    val communities = state?.communities
    // Only communities the current user is a member of can receive the post
    val myCommunities = remember(communities, currentUser.value?.id) {
        (state?.communities ?: emptyList()).filter { c -> c.members.any { it.userId == currentUser.value?.id } }
    }
    // The picker returns an empty list when the user cancels, so nothing is launched then.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        scope.launch {
            // media is read when the photos are ready, so they are appended to the latest list, not a
            // snapshot.
            addPickedMedia(uris, busy, context, media, error)
        }
    }
    // Returns null on cancel; unlike the photo path, the video path also gets the current user.
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            addPickedVideo(context, uri, busy, currentUser, media, error)
        }
    }
    FmbBackground {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The items, their order and the publish rules are in CreatePostScreenContent.
            CreatePostScreenContent(myCommunities, editing, currentUser, selectedCommunityId, title, content, error, picker, videoPicker, media, uploadPercent, busy, scope, vm, onBack)(this)
        }
    }
}
