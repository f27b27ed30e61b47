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
    val currentUser by vm.currentUser.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // This is null while posts are unloaded or no post has editPostId. The screen then behaves as
    // create.
    val editing = state?.posts?.find { it.id == editPostId }
    // Keyed on editPostId, so opening a different post resets the draft fields.
    var title by remember(editPostId) { mutableStateOf(editing?.title ?: "") }
    var content by remember(editPostId) { mutableStateOf(editing?.content ?: "") }
    var media by remember(editPostId) { mutableStateOf<List<MediaItem>>(editing?.media ?: emptyList()) }
    var selectedCommunityId by remember(editPostId) { mutableStateOf(editing?.communityId) }
    var busy by remember { mutableStateOf(false) }
    val uploadPercent by UploadProgress.percent.collectAsState()
    var error by remember { mutableStateOf("") }
    // The remembered fields are filled only on first composition. If posts load later, editing
    // turns non-null, and this effect copies the post into the fields then.
    LaunchedEffect(editing?.id) {
        if (editing != null) {
            title = editing.title
            content = editing.content
            media = editing.media
            selectedCommunityId = editing.communityId
        }
    }
    val communities = state?.communities
    // Only communities the current user is a member of can receive the post
    val myCommunities = remember(communities, currentUser?.id) {
        (state?.communities ?: emptyList()).filter { c -> c.members.any { it.userId == currentUser?.id } }
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        scope.launch {
            // getMedia reads the current list when called, so an upload appends to the latest
            // media, not a snapshot.
            uploadPickedImages(context, uris, setBusy = { busy = it }, getMedia = { media }, setMedia = { media = it }, setError = { error = it })
        }
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            uploadPickedVideo(context, uri, setBusy = { busy = it }, getMe = { currentUser }, getMedia = { media }, setMedia = { media = it }, setError = { error = it })
        }
    }
    FmbBackground {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Saving needs all of these: a community from myCommunities, a trimmed title and text
            // of at least 2 characters each, and at least one media item. When editing, only
            // title, content and media go to updatePost. On success the fields are cleared before
            // onBack. Busy is reset in finally, even when the community is null and the save
            // returns early.
            createPostItems(myCommunities, editing, currentUser, selectedCommunityId, { selectedCommunityId = it }, title, { title = it }, content, { content = it }, error, media, uploadPercent, busy, picker, videoPicker, { picker.launch("image/*") }, { videoPicker.launch("video/*") }, { media = it }, { scope.launch { busy = true; media = removeMediaWithObjectCleanup(media, it) { error = it }; busy = false } }, scope, vm, onBack, { scope.launch { val valid = myCommunities.any { it.id == selectedCommunityId } ; if (!valid || title.trim().length < 2 || content.trim().length < 2 || media.isEmpty()) { error = "Нужны: часть ФМБ, заголовок (2+ символа), текст (2+ символа) и минимум одно медиа"; return@launch }; busy = true; error = ""; try { if (editing != null) { vm.updatePost(editing, title, content, media) } else { vm.createPost(title, media, content, selectedCommunityId ?: return@launch) }; title = ""; content = ""; media = emptyList(); onBack() } catch (e: Exception) { error = e.message ?: "Не удалось сохранить пост" } finally { busy = false } } })
        }
    }
}
