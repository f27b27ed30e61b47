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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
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
import androidx.compose.runtime.setValue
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

@Composable
fun ProfileScreen(
    vm: AppViewModel,
    userId: String?,
    onOpenPost: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenMessages: (String) -> Unit = {},
) {
    val state by vm.state.collectAsState()
    val me by vm.currentUser.collectAsState()
    val targetId = userId ?: me?.id.orEmpty()
    // Fall back to the signed-in user when the loaded state has no entry for them.
    val found = state?.user(targetId) ?: if (targetId == me?.id) me else null
    // This is true only when both users are known and share an id. It gates editing, settings and
    // the email flow.
    val own = found != null && me != null && found.id == me?.id
    var editing by remember { mutableStateOf(false) }
    var showEmail by remember { mutableStateOf(false) }
    var followError by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // This returns before any list or dialog is built. A null state shows the loading text; a
    // loaded state without the user shows "not found".
    if (found == null) {
        FmbBackground {
            Column(Modifier.fillMaxSize().padding(16.dp)) {
                FmbEmpty(if (state == null) "Загрузка профиля…" else "Пользователь не найден")
            }
        }
        return
    }
    val user = found
    // Newest posts come first.
    val posts = state?.posts.orEmpty().filter { it.authorId == user.id }.sortedByDescending { it.timestamp }
    val allUsers = state?.users.orEmpty()
    // Followers are derived from the loaded users list, so the number covers only users present in
    // state.
    val followers = allUsers.count { it.following.contains(user.id) }
    // Likes total the like entries across this user's posts.
    val likes = posts.sumOf { it.likes.size }
    val now = System.currentTimeMillis()
    // An expiry at or before now counts as inactive, so a lapsed premium is hidden without any
    // other flag.
    val premiumActive = user.premiumUntil?.takeIf { it > now }

    val vipActive = user.vipUntil?.takeIf { it > now }
    // Who this user follows / who follows them, shown as tappable people lists.
    val followingUsers = allUsers.filter { user.following.contains(it.id) }
    val followerUsers = allUsers.filter { it.following.contains(user.id) }
    var showFollowers by remember { mutableStateOf(false) }
    var showFollowing by remember { mutableStateOf(false) }

    FmbBackground {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp, 14.dp, 16.dp, 20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Box(Modifier.fillMaxWidth()) {
                    if (own) TextButton(onClick = { editing = true }, modifier = Modifier.align(Alignment.TopEnd)) { Text("ред.", color = FmbColors.muted) }
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        Box(
                            modifier = Modifier
                                .size(72.dp)
                                .background(FmbColors.accent)
                                .border(
                                    2.dp,
                                    runCatching { Color(android.graphics.Color.parseColor(user.avatarBorderColor ?: "#ffffff")) }.getOrDefault(Color.White),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (isImageAvatarValue(user.avatar)) {
                                AsyncImage(resolveUrl(user.avatar), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            } else Text(user.avatar.take(2).uppercase(), color = Color(0xFF08080C), fontWeight = FontWeight.Bold)
                        }
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                            Text(user.username, color = FmbColors.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            // VIP takes precedence in the name badge, while the meta row below
                            // shows both when both are active.
                            if (vipActive != null) ProfileBadge("VIP", FmbColors.accent)
                            else if (premiumActive != null) ProfileBadge("PREMIUM", FmbColors.accent)
                        }
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    if (premiumActive != null || vipActive != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (premiumActive != null) ProfileMeta(Icons.Filled.Favorite, "Premium")
                            if (vipActive != null) ProfileMeta(Icons.Filled.Star, "VIP")
                        }
                    }
                    // A blank bio is hidden rather than shown as an empty line.
                    if (user.bio.isNotBlank()) Text(user.bio, color = FmbColors.text)
                    // Four equal weights split the row into quarters.
                    Row(Modifier.fillMaxWidth().border(0.5.dp, FmbColors.border)) {
                        ProfileStat("Постов", posts.size.toString(), Modifier.weight(1f))
                        ProfileStat("Подписчики", followers.toString(), Modifier.weight(1f),
                            onClick = { showFollowers = true })
                        // This counts the raw following ids. The following dialog lists only ids
                        // present in the loaded users, so its count can be lower.
                        ProfileStat("Подписки", user.following.size.toString(), Modifier.weight(1f),
                            onClick = { showFollowing = true })
                        ProfileStat("Лайки", likes.toString(), Modifier.weight(1f))
                    }
                    if (own) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            TextButton(onClick = onOpenSettings, modifier = Modifier.weight(1f)) { Text("Настройки", color = FmbColors.text) }
                            TextButton(onClick = { onOpenMessages("") }, modifier = Modifier.weight(1f)) { Text("Сообщения", color = FmbColors.text) }
                            TextButton(onClick = { editing = true }, modifier = Modifier.weight(1f)) { Text("Редактировать", color = FmbColors.accent) }
                        }
                        TextButton(onClick = { showEmail = true }, modifier = Modifier.fillMaxWidth()) {
                            Text("Подключить email", color = FmbColors.text)
                        }
                    } else if (me != null) {
                        TextButton(onClick = { onOpenMessages(user.id) }, modifier = Modifier.fillMaxWidth()) {
                            Text("Сообщения", color = FmbColors.text)
                        }
                    }
                    if (followError.isNotBlank()) Text(followError, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    // The own check is repeated so the dialog cannot open on someone else's profile. It stays open
    // until updateUser returns, because editing is cleared only after that call.
    if (editing && own) EditProfileDialog(user, onDismiss = { editing = false }, onSave = { updated ->
        scope.launch {
            vm.updateUser(updated)
            editing = false
        }
    })
    // Dialog titles count the resolved users, not the raw id lists.
    if (showFollowers) ProfileUsersDialog("Подписчики · ${followerUsers.size}", followerUsers, onOpenProfile) { showFollowers = false }
    if (showFollowing) ProfileUsersDialog("Подписки · ${followingUsers.size}", followingUsers, onOpenProfile) { showFollowing = false }

    if (showEmail) {
        EmailDialog(vm, user) { showEmail = false }
    }
}

/** A tappable list of people — used for "подписчики" / "подписки" on a profile. */
@Composable
private fun ProfileUsersDialog(title: String, users: List<User>, onOpen: (String) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        containerColor = FmbColors.panel,
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Закрыть", color = FmbColors.muted) } },
        title = { Text(title, color = FmbColors.text, style = MaterialTheme.typography.titleSmall) },
        text = {
            if (users.isEmpty()) {
                Text("Пока никого нет", color = FmbColors.muted)
            } else {
                // This caps the height so a long list scrolls inside the dialog instead of
                // stretching it.
                LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                    // LazyColumn keys must be unique, so a repeated id in users would throw.
                    items(users, key = { it.id }) { person ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                // The dialog is closed before navigating so it does not stay over
                                // the opened profile.
                                onDismiss()
                                onOpen(person.id)
                            }.padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier
                                    .size(32.dp)
                                    .background(FmbColors.accent),
                                contentAlignment = Alignment.Center,
                            ) {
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
private fun isImageAvatarValue(value: String?): Boolean {
    val v = value ?: ""
    return v.startsWith("data:image") || v.startsWith("/") || v.startsWith("http://") || v.startsWith("https://")
}

@Composable
private fun ProfileStat(label: String, value: String, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null) {
    // Only stats with onClick are tappable, so posts and likes are not. Clickable comes before
    // padding, so the padded area also responds.
    Column(modifier.then(if (onClick != null) Modifier.clickable { onClick() } else Modifier).padding(vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = FmbColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = spaceMonoFamily)
        Text(label, style = MaterialTheme.typography.labelSmall, color = FmbColors.muted, textAlign = TextAlign.Center)
    }
}

@Composable
private fun ProfileMeta(
    icon: ImageVector,
    text: String,
) {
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
private fun ProfileBadge(text: String, color: Color) {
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
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var sent by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // This is a two-step flow on one button. The first success flips sent to true, and the second
    // success closes the dialog.
    AlertDialog(
        containerColor = FmbColors.panel,
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = !busy, onClick = {
                scope.launch {
                    // busy disables the button while a request runs, so a double tap cannot send
                    // two codes or two confirmations.
                    busy = true
                    error = ""
                    runCatching {
                        // The email is trimmed before each call. The confirm call re-sends the
                        // same address, which could have been edited only before sent became true.
                        if (!sent) vm.requestEmailCode(user.id, email.trim())
                        else vm.confirmEmailCode(user.id, email.trim(), code.trim())
                    }.onSuccess {
                        if (sent) onDismiss() else sent = true
                    }.onFailure { error = it.message ?: it.toString() }
                    busy = false
                }
            }) {
                Text(if (busy) "…" else if (sent) "Подтвердить" else "Выслать код", color = FmbColors.accent)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена", color = FmbColors.muted) } },
        title = { Text(if (sent) "Введите код" else "Подтверждение email", color = FmbColors.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                if (!sent) {
                    Text(
                        "На email придёт код подтверждения. Он действует ограниченное время.",
                        color = FmbColors.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Typing clears the previous error so stale failures do not linger.
                    FmbTextField(email, { email = it; error = "" }, "Email")
                } else {
                    // This shows the address as typed, without the trim applied to the request.
                    Text("Код отправлен на $email", color = FmbColors.muted, style = MaterialTheme.typography.bodySmall)
                    FmbTextField(code, { code = it; error = "" }, "Код из письма")
                }
                if (error.isNotBlank()) Text(error, style = MaterialTheme.typography.bodySmall, color = FmbColors.red)
            }
        },
    )
}

@Composable
private fun EditProfileDialog(user: User, onDismiss: () -> Unit, onSave: (User) -> Unit) {
    var username by remember { mutableStateOf(user.username) }
    var bio by remember { mutableStateOf(user.bio) }
    var avatar by remember { mutableStateOf(user.avatar) }
    // A user without a border color starts on white, matching the first palette entry.
    var borderColor by remember { mutableStateOf(user.avatarBorderColor ?: "#ffffff") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            scope.launch {
                val result = uploadAvatarWithStatus(ctx, it)
                // The returned url is kept even when the upload failed, so the preview still
                // changes. The error text says it is local only.
                avatar = result.url
                error = if (result.uploaded) ""
                else "Аватар не загружен на сервер — виден только на этом устройстве (" + (result.status ?: "ошибка сети") + ")."
            }
        }
    }
    // Selection is matched by exact string, so a stored color in different letter case, such as
    // "#FFFFFF", shows no palette entry as selected.
    val palette = listOf("#ffffff", "#b77eff", "#ffc447", "#3ddc97", "#ff5c5c", "#5cc8ff")

    AlertDialog(
        containerColor = FmbColors.panel,
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = {
                    error = ""
                    busy = true
                    onSave(
                        user.copy(
                            username = username,
                            bio = bio,
                            avatar = avatar,
                            avatarBorderColor = borderColor,
                        )
                    )
                },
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
                            .border(2.dp, runCatching { Color(android.graphics.Color.parseColor(borderColor)) }.getOrDefault(Color.White)),
                    ) {
                        if (isImageAvatarValue(avatar)) {
                            AsyncImage(
                                model = resolveUrl(avatar),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                // Initials are the first two characters upper-cased, so an empty
                                // avatar draws no text.
                                Text(avatar.take(2).uppercase(), color = Color(0xFF08080C), fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    TextButton(onClick = { avatarPicker.launch("image/*") }) { Text("Выбрать картинку", color = FmbColors.accent) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    palette.forEach { color ->
                        Box(
                            modifier = Modifier
                                .size(22.dp)
                                .background(
                                    runCatching { Color(android.graphics.Color.parseColor(color)) }.getOrDefault(Color.White),
                                )
                                .border(
                                    if (borderColor == color) 2.dp else 0.5.dp,
                                    if (borderColor == color) FmbColors.accent else FmbColors.borderStrong,
                                )
                                .clickable { borderColor = color },
                        )
                    }
                }
                FmbTextField(
                    value = username,
                    onValueChange = { username = it },
                    placeholder = "Ник",
                )
                FmbTextField(
                    value = bio,
                    onValueChange = { bio = it },
                    placeholder = "О себе",
                    singleLine = false,
                    minLines = 3,
                )
                if (error.isNotBlank()) Text(error, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
            }
        },
    )
}
