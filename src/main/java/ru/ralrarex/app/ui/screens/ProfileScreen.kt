/*
 * Renders a user's profile in Compose. It picks whose profile to show from an optional id or the
 * signed-in user, derives post, follower and like figures from the loaded app state, and builds
 * the scrolling body through ProfileScreenLazyContent. Over that body it can show dialogs for
 * editing the profile, listing followers or followed users, and confirming an email. Each dialog's
 * visibility is a remembered boolean: the list content receives the holder and can set it, and
 * each dialog's dismiss callback clears it. The edit and email dialogs keep their own remembered
 * form state and pass those holders to helper functions that supply their click and change
 * handlers.
 */
package ru.ralrarex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/**
 * Shows the profile for userId, or the signed-in user's own profile when userId is null; the
 * navigation callbacks are passed down so rows and dialogs can open posts, settings, other
 * profiles or messages.
 */
@Composable
fun ProfileScreen(
    vm: AppViewModel,
    userId: String?,
    onOpenPost: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenMessages: (String) -> Unit = {},
) {
    // The State object is kept alongside the delegated value because ProfileScreenLazyContent
    // receives the State itself, like meState, rather than a snapshot of it.
    val stateDelegate = vm.state.collectAsState()
    val state by stateDelegate
    val meState = vm.currentUser.collectAsState()
    val me by meState
    val targetId = userId ?: me?.id.orEmpty()
    // Fall back to the signed-in user when the loaded state has no entry for them.
    val found = state?.user(targetId) ?: if (targetId == me?.id) me else null
    // Own means the shown user and the signed-in user are both known and have the same id, so a
    // missing signed-in user never counts as owning a profile.
    val own = found != null && me != null && found.id == me?.id
    // These holders are remembered across recompositions and handed to the lazy content, which
    // decides when to flip them.
    val editing = remember { mutableStateOf(false) }
    val showEmail = remember { mutableStateOf(false) }
    val followError = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // With no user the screen shows a loading text while the state is still null, or a not-found
    // text once it has loaded, and returns before any figure below is computed.
    if (found == null) {
        FmbBackground {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                FmbEmpty(if (state == null) "Загрузка профиля…" else "Пользователь не найден")
            }
        }
        return
    }
    val user = found
    // Only this author's posts are kept, newest first: timestamps 300, 100 and 200 come out as
    // 300, 200, 100.
    val posts = state?.posts.orEmpty().filter { it.authorId == user.id }.sortedByDescending { it.timestamp }
    val allUsers = state?.users.orEmpty()
    // Followers are counted by scanning every loaded user's following list for this id, so the
    // figure covers loaded users only and equals followerUsers.size below.
    val followers = allUsers.count { it.following.contains(user.id) }
    // Total likes is the sum of each post's likes list size: posts with 3 and 2 likes give 5.
    val likes = posts.sumOf { it.likes.size }
    val now = System.currentTimeMillis()
    // The expiry survives only while it is later than now; an expiry one millisecond in the past
    // becomes null. Now is read on each recomposition, so an expiry is picked up only when the
    // screen next recomposes.
    val premiumActive = user.premiumUntil?.takeIf { it > now }

    val vipActive = user.vipUntil?.takeIf { it > now }
    // Who this user follows / who follows them, shown as tappable people lists.
    val followingUsers = allUsers.filter { user.following.contains(it.id) }
    val followerUsers = allUsers.filter { it.following.contains(user.id) }
    val showFollowers = remember { mutableStateOf(false) }
    val showFollowing = remember { mutableStateOf(false) }

    FmbBackground {
        // The list body comes from ProfileScreenLazyContent, which gets the derived figures plus
        // the raw state holders so it can open dialogs and act on the view model.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 14.dp, 16.dp, 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = ProfileScreenLazyContent(
                posts, user, premiumActive, vipActive, own, meState, editing, onOpenSettings, showEmail, scope, followError,
                vm, onOpenMessages, followers, showFollowers, showFollowing, likes, stateDelegate, onOpenProfile, onOpenPost,
            ),
        )
    }
    // The own check is repeated so the dialog cannot open on someone else's profile. It stays open
    // until the profile is saved, because editing is cleared only after a successful save.
    if (editing.value && own) EditProfileDialog(user, onDismiss = { editing.value = false }, onSave = { updated ->
        scope.launch {
            // The save runs in the screen's scope, not one tied to the dialog, so it is cancelled
            // only if the whole screen leaves composition.
            saveProfileAndCloseEdit(vm, updated, editing)
        }
    })
    // The title carries the list size; the trailing lambda is the dismiss callback, which closes
    // only this dialog.
    if (showFollowers.value) ProfileUsersDialog("Подписчики · ${followerUsers.size}", followerUsers, onOpenProfile) { showFollowers.value = false }
    if (showFollowing.value) ProfileUsersDialog("Подписки · ${followingUsers.size}", followingUsers, onOpenProfile) { showFollowing.value = false }

    // The email dialog is shown for the displayed user whenever the flag is set; closing it just
    // clears the flag.
    if (showEmail.value) {
        EmailDialog(vm, user) { showEmail.value = false }
    }
}

/** A tappable list of people — used for "подписчики" / "подписки" on a profile. */
@Composable
private fun ProfileUsersDialog(title: String, users: List<User>, onOpen: (String) -> Unit, onDismiss: () -> Unit) {
    // Both the close button and a tap outside call the same onDismiss.
    AlertDialog(
        containerColor = FmbColors.panel,
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Закрыть", color = FmbColors.muted) } },
        title = { Text(title, color = FmbColors.text, style = MaterialTheme.typography.titleSmall) },
        text = {
            if (users.isEmpty()) {
                Text("Пока никого нет", color = FmbColors.muted)
            } else {
                // The height cap keeps a long list scrolling inside the dialog instead of pushing
                // its button off screen.
                LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                    items(users, key = ProfileUserIdKey, contentType = ProfileUserNoContentType) { person ->
                        Row(
                            Modifier.fillMaxWidth().clickable(onClick = ProfileUserOpenAction(onDismiss, onOpen, person)).padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier
                                    .size(32.dp)
                                    .background(FmbColors.accent),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Image avatars are cropped to the square; otherwise the first two
                                // characters are shown uppercased, so "ab" becomes "AB".
                                if (isImageAvatarValue(person.avatar)) {
                                    AsyncImage(resolveUrl(person.avatar), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                                } else Text(person.avatar.take(2).uppercase(), color = Color(0xFF08080C), fontWeight = FontWeight.Bold, fontSize = 11.sp)
                            }
                            Spacer(Modifier.width(10.dp))
                            Text(person.username, color = FmbColors.text, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        },
    )
}

// An avatar value is either an image reference (data URI, server path or URL) or plain initials.
internal fun isImageAvatarValue(value: String?): Boolean {
    val v = value ?: ""
    return v.startsWith("data:image") || v.startsWith("/") || v.startsWith("http://") || v.startsWith("https://")
}

@Composable
internal fun ProfileStat(label: String, value: String, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null) {
    // The click modifier is applied before the padding, so the padded area around the value and
    // label is tappable too; without onClick the stat is plain text.
    Column(modifier.then(if (onClick != null) Modifier.clickable { onClick() } else Modifier).padding(vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = FmbColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily)
        Text(label, style = MaterialTheme.typography.labelSmall, color = FmbColors.muted, textAlign = TextAlign.Center)
    }
}

@Composable
internal fun ProfileMeta(
    icon: ImageVector,
    text: String,
) {
    // The border is drawn outside the padding, so it frames the icon and text with 8 by 4 dp of
    // space inside.
    Row(
        modifier = Modifier
            .border(0.5.dp, FmbColors.border)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(13.dp), tint = FmbColors.muted)
        Spacer(Modifier.width(5.dp))
        Text(text, color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
internal fun ProfileBadge(text: String, color: Color) {
    // The text is uppercased and outlined in its own colour at 65 percent alpha.
    Text(
        text.uppercase(),
        color = color,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier
            .border(0.5.dp, color.copy(alpha = 0.65f))
            .padding(horizontal = 7.dp, vertical = 3.dp),
    )
}

/** Email confirmation: first sends a code to the address, then checks the code from the letter. */
@Composable
private fun EmailDialog(vm: AppViewModel, user: User, onDismiss: () -> Unit) {
    // The form state lives inside the dialog, so closing and reopening it starts again at the
    // email step with empty fields.
    val email = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val sent = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    AlertDialog(
        containerColor = FmbColors.panel,
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = !busy.value, onClick = EmailDialogButtonClick(scope, sent, email, error, busy, vm, user, code, onDismiss)) {
                // The helper returns a Row content lambda, which is called here with this button's
                // RowScope.
                EmailDialogButtonLabel(busy, sent)(this)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена", color = FmbColors.muted) } },
        title = { Text(if (sent.value) "Введите код" else "Подтверждение email", color = FmbColors.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                // Until sent is set the dialog asks for an address; after it, it shows the code
                // field and the address the code went to.
                if (!sent.value) {
                    Text(
                        "На email придёт код подтверждения. Он действует ограниченное время.",
                        color = FmbColors.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    FmbTextField(email.value, EmailDialogEmailChange(email, error), "Email")
                } else {
                    Text("Код отправлен на ${email.value}", color = FmbColors.muted, style = MaterialTheme.typography.bodySmall)
                    FmbTextField(code.value, EmailCodeChangeHandler(code, error), "Код из письма")
                }
                if (error.value.isNotBlank()) Text(error.value, style = MaterialTheme.typography.bodySmall, color = FmbColors.red)
            }
        },
    )
}

@Composable
private fun EditProfileDialog(user: User, onDismiss: () -> Unit, onSave: (User) -> Unit) {
    // The fields are seeded from user only when the dialog first enters composition; later changes
    // to user do not reset them while it stays open.
    val username = remember { mutableStateOf(user.username) }
    val bio = remember { mutableStateOf(user.bio) }
    val avatar = remember { mutableStateOf(user.avatar) }
    // A user without a border colour starts with white selected.
    val borderColor = remember { mutableStateOf(user.avatarBorderColor ?: "#ffffff") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // A cancelled pick delivers a null Uri, which is ignored and leaves the current avatar
    // unchanged.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            // The picture becomes a data URL avatar; the server stores it when the profile is saved.
            scope.launch { pickEditProfileAvatar(ctx, it, avatar, error) }
        }
    }
    // The swatches are compared to the chosen colour by exact string, so a stored "#FFFFFF"
    // highlights no swatch even though it is white.
    val palette = listOf("#ffffff", "#b77eff", "#ffc447", "#3ddc97", "#ff5c5c", "#5cc8ff")

    AlertDialog(
        containerColor = FmbColors.panel,
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = !busy.value,
                onClick = EditProfileSaveAction(onSave, user, username, error, busy, bio, avatar, borderColor),
            ) { Text("Сохранить", color = FmbColors.accent) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена", color = FmbColors.muted) } },
        title = { Text("Профиль", color = FmbColors.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(58.dp)
                            .background(FmbColors.accent)
                            .border(2.dp, runCatching { Color(android.graphics.Color.parseColor(borderColor.value)) }.getOrDefault(Color.White)),
                    ) {
                        // The preview follows the edited avatar value, so a picked picture or
                        // changed initials show before saving.
                        if (isImageAvatarValue(avatar.value)) {
                            AsyncImage(
                                model = resolveUrl(avatar.value),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                Text(avatar.value.take(2).uppercase(), color = Color(0xFF08080C), fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    TextButton(onClick = EditProfileLaunchPicker(avatarPicker)) { Text("Выбрать картинку", color = FmbColors.accent) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Each swatch draws its own colour; the selected one gets a thicker accent
                    // border, and a tap selects that colour.
                    palette.forEach { color ->
                        Box(
                            modifier = Modifier
                                .size(22.dp)
                                .background(
                                    runCatching { Color(android.graphics.Color.parseColor(color)) }.getOrDefault(Color.White),
                                )
                                .border(
                                    if (borderColor.value == color) 2.dp else 0.5.dp,
                                    if (borderColor.value == color) FmbColors.accent else FmbColors.borderStrong,
                                )
                                .clickable(onClick = EditProfileColorSelect(color, borderColor)),
                        )
                    }
                }
                // Username and bio updates go through small handler helpers that each get only
                // their own holder.
                FmbTextField(
                    value = username.value,
                    onValueChange = EditProfileUsernameChange(username),
                    label = "Ник",
                )
                FmbTextField(
                    value = bio.value,
                    onValueChange = EditProfileBioChange(bio),
                    label = "О себе",
                    singleLine = false,
                    minLines = 3,
                )
                // Error text appears only when non-blank, so clearing it to an empty string hides
                // the line.
                if (error.value.isNotBlank()) Text(error.value, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
            }
        },
    )
}
