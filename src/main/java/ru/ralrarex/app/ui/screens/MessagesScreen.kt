/*
 * Turns the shared app state into the personal-messages list and lets the user start chats or
 * create groups. buildDialogs folds every direct message into one conversation per group,
 * favorites id or peer user id. MessagesScreen filters those by the search query, adds matching
 * users who have no dialog yet, and passes the chosen peerId to onOpenChat. DialogRow and
 * previewText render each entry. CreateGroupDialog reuses buildDialogs and the follow lists to
 * suggest members, calls vm.createGroup, refreshes, then opens the new "group:<id>" chat.
 */
package ru.ralrarex.app.ui.screens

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.components.FmbSectionHeader
import ru.ralrarex.app.ui.components.formatTime
import ru.ralrarex.app.ui.components.presenceText
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Returns one DialogItem per conversation, with favorites first and the rest newest-first. Keys
 * are "group:<groupId>" for group traffic, the recipient id for the user's own outgoing messages,
 * and the sender id for incoming ones. Messages between two other users get a null key and are
 * dropped. Passing includeFavorites = false omits the self-notes entry unless a message already
 * created it.
 */
fun buildDialogs(state: FullState, meId: String, includeFavorites: Boolean = true): List<DialogItem> {
    // A map, so all messages of one conversation collect under a single key; the final sort
    // decides the display order, not the insertion order.
    val grouped = linkedMapOf<String, MutableList<Message>>()
    state.directMessages.forEach { message ->
        val groupId = message.effectiveGroupId
        // Membership is the union of members over every message of this group, not just the
        // current one.
        if (groupId != null) {
            // Skip groups whose known member list does not include the current user
            val knownMembers = state.directMessages
                .filter { it.effectiveGroupId == groupId }
                .flatMap { it.members }
                .toSet()
            // A group with no known members is kept. With members {a, b} and meId "c", every
            // message of that group is skipped, so the group never appears.
            if (knownMembers.isNotEmpty() && meId !in knownMembers) return@forEach
        }
        val key = when {
            groupId != null -> "group:$groupId"
            // A note to self is sent to a "fav:..." id and is keyed by that id, which matches the
            // key seeded below for "fav:<meId>".
            message.fromUserId == meId && message.toUserId.startsWith("fav:") -> message.toUserId
            message.fromUserId == meId -> message.toUserId
            // Incoming one-to-one messages are keyed by the sender, so both directions of a chat
            // share the peer's id as key.
            message.toUserId == meId -> message.fromUserId
            else -> null
        } ?: return@forEach
        grouped.getOrPut(key) { mutableListOf() }.add(message)
    }
    // Seeds an empty favorites entry so it is listed even before any note exists; a blank meId
    // would give the key "fav:" and is skipped.
    if (includeFavorites && meId.isNotBlank()) {
        val favoritesKey = "fav:$meId"
        grouped.getOrPut(favoritesKey) { mutableListOf() }
    }
    return grouped.map { (key, messages) ->
        val last = messages.maxByOrNull { it.timestamp } ?: Message("fav-local", meId, key, "text", "", timestamp = 0L)
        val isGroup = key.startsWith("group:")
        val isFavorite = key.startsWith("fav:")
        // Only one-to-one keys are user ids, so only they are looked up as users.
        val user = if (isGroup || isFavorite) null else state.user(key)
        val groupId = if (isGroup) key.removePrefix("group:") else null
        // The group title comes from the first message anywhere in the state that carries a
        // non-blank groupName for that group. Other keys fall through to the when below.
        val groupName = groupId
            ?.let { id ->
                state.directMessages.firstOrNull { it.effectiveGroupId == id && !it.groupName.isNullOrBlank() }?.groupName
            }
            ?: when {
                isFavorite -> "Избранное"
                isGroup -> last.groupName ?: "Групповой чат"
                // For one-to-one chats the peer's username becomes the title, and the search
                // filter matches against it.
                user?.username != null -> user.username
                else -> "Собеседник"
            }
        // unread counts messages from others whose readBy lacks meId; the user's own messages
        // never count.
        DialogItem(
            peerId = key,
            title = groupName,
            user = user,
            last = last,
            isGroup = isGroup,
            isFavorite = isFavorite,
            unread = messages.count { it.fromUserId != meId && meId !in it.readBy },
        )
    }.sortedWith(compareByDescending<DialogItem> { it.isFavorite }.thenByDescending { it.last.timestamp })
}

/**
 * Top-level messages screen; every row and every found user leads to onOpenChat with a peer key.
 */
@Composable
fun MessagesScreen(vm: AppViewModel, onOpenChat: (String) -> Unit) {
    // Both flows are collected as Compose state, so any state or user change recomposes and
    // re-keys the remembered lists below.
    val fullState by vm.state.collectAsState()
    val me by vm.currentUser.collectAsState()
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var showCreateGroup by remember { mutableStateOf(false) }
    var createError by remember { mutableStateOf("") }

    // Rebuilt only when the state, the current user id or the query changes. With no state loaded
    // the list is empty.
    val dialogs = remember(fullState, me?.id, query) {
        val base = fullState?.let { buildDialogs(it, me?.id ?: "", vm.settings.showFavorites) }.orEmpty()
        // Case-insensitive substring match on the title. For example, query "ann" matches
        // "Joanna".
        if (query.isBlank()) base else base.filter { it.title.lowercase().contains(query.lowercase()) }
    }

    // Users matching the search who have no dialog yet
    val foundUsers = remember(fullState, me?.id, query, dialogs) {
        // A blank query shows no extra users. Otherwise the current user is excluded, as is anyone
        // whose id already appears as a visible dialog peerId; the rest are sorted by name and
        // capped at 20.
        if (query.isBlank()) emptyList()
        else fullState?.users.orEmpty()
            .filter { it.id != me?.id && it.username.lowercase().contains(query.lowercase()) && dialogs.none { d -> d.peerId == it.id } }
            .sortedBy { it.username }
            .take(20)
    }

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            FmbPageHeader(
                title = "Личные сообщения",
                subtitle = "Диалоги, группы и «Избранное» — заметки для себя.",
            )
            Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .border(0.5.dp, FmbColors.borderStrong)
                        .clickable { showCreateGroup = true }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Icon(Icons.Default.GroupAdd, null, tint = FmbColors.accent, modifier = Modifier.size(17.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("+ СОЗДАТЬ ГРУППУ", color = FmbColors.text, style = MaterialTheme.typography.labelLarge)
                }
                Spacer(Modifier.height(8.dp))
                SearchField(query, { query = it }, "Поиск по нику...")
                Spacer(Modifier.height(10.dp))
                // The empty placeholder appears only when both the dialogs and the found users are
                // empty.
                if (dialogs.isEmpty() && foundUsers.isEmpty()) {
                    FmbEmpty("Диалогов пока нет. Начни новый чат — найди человека по нику.")
                } else {
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
                        if (dialogs.isNotEmpty()) {
                            item { FmbSectionHeader("Диалоги") }
                            // peerId values are unique because they come from map keys, so they
                            // serve as stable LazyColumn keys.
                            items(dialogs, key = { it.peerId }) { item ->
                                DialogRow(item, me?.id ?: "") { onOpenChat(item.peerId) }
                            }
                        }
                        if (foundUsers.isNotEmpty()) {
                            item { FmbSectionHeader("Написать человеку") }
                            // Found users open a chat by their plain user id, the same key
                            // buildDialogs uses for one-to-one conversations.
                            items(foundUsers, key = { it.id }) { user ->
                                UserRow(user) { onOpenChat(user.id) }
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog stays composed only while this flag is set; a successful creation clears it
    // before navigating.
    if (showCreateGroup) {
        CreateGroupDialog(
            vm,
            onDismiss = { showCreateGroup = false; createError = "" },
            onCreated = { peer ->
                showCreateGroup = false
                onOpenChat(peer)
            },
        )
    }
}

/**
 * Shared search input for the screen and the group dialog. It is square-cornered, single-line and
 * styled with the app palette.
 */
@Composable
private fun SearchField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(0.dp),
        textStyle = MaterialTheme.typography.bodyMedium,
        placeholder = { Text(placeholder, color = FmbColors.dim, style = MaterialTheme.typography.bodyMedium) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = FmbColors.dim) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = FmbColors.text,
            unfocusedTextColor = FmbColors.text,
            focusedContainerColor = FmbColors.panel2,
            unfocusedContainerColor = FmbColors.panel2,
            cursorColor = FmbColors.accent,
            focusedBorderColor = FmbColors.accent,
            unfocusedBorderColor = FmbColors.borderStrong,
        ),
    )
}

/**
 * One conversation row: an avatar or favorites tile, the title and time on top, and the preview
 * with an unread badge or presence below.
 */
@Composable
internal fun DialogRow(item: DialogItem, meId: String, onOpen: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .border(0.5.dp, FmbColors.border)
            .clickable(onClick = onOpen)
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (item.isFavorite) {
            // Favorites get a bookmark tile instead of an avatar, since they have no user.
            Box(Modifier.size(42.dp).background(FmbColors.accent), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Bookmark, contentDescription = null, tint = Color(0xFF08080C), modifier = Modifier.size(20.dp))
            }
        } else {
            FmbAvatar(item.user, item.title, 42)
        }
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    item.title,
                    color = FmbColors.text,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A timestamp of 0, as in the empty favorites placeholder, shows no time.
                Text(
                    if (item.last.timestamp > 0) formatTime(item.last.timestamp) else "",
                    color = FmbColors.dim,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // meId lets the preview add "Вы:" to the user's own last message.
                Text(
                    previewText(item.last, meId),
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (item.unread > 0) {
                    Box(
                        Modifier.background(FmbColors.accent).padding(horizontal = 6.dp, vertical = 2.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (item.unread > 99) "99+" else item.unread.toString(),
                            color = Color(0xFF08080C),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                } else if (!item.isGroup && !item.isFavorite) {
                    val status = presenceText(item.user, meId)
                    Text(
                        status,
                        color = if (status == "онлайн") FmbColors.green else FmbColors.dim,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * Row for a found user who has no dialog yet, with a send icon as the call to action.
 */
@Composable
internal fun UserRow(user: User, onOpen: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .border(0.5.dp, FmbColors.border)
            .clickable(onClick = onOpen)
            .padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FmbAvatar(user, user.username, 38)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(user.username, color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
            Text(presenceText(user, null), color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
        }
        Icon(Icons.AutoMirrored.Filled.Send, "Написать", tint = FmbColors.accent, modifier = Modifier.size(18.dp))
    }
}

/**
 * One-line preview of a message. Media kinds map to fixed labels; group_system and unknown kinds
 * show their text, falling back to a default label when blank.
 */
fun previewText(message: Message, meId: String? = null): String {
    val base = when (message.kind) {
        "image" -> "🖼 Фото"
        "video" -> "🎬 Видео"
        "sticker" -> "🎨 Стикер"
        "group_sticker" -> "🎨 Стикер"
        "video_note" -> "📹 Видеосообщение"
        "voice" -> "🎤 Голосовое"
        "group_system" -> message.text.ifBlank { "Группа создана" }
        "group_voice" -> "🎤 Голосовое"
        "group_video_note" -> "📹 Видеосообщение"
        "media_group" -> "📎 Вложения"
        else -> message.text.ifBlank { "Сообщение" }
    }
    // Own messages get a "Вы: " prefix, except notes to a "fav:" id and calls made without meId.
    // For example, a photo from me reads "Вы: 🖼 Фото".
    return if (meId != null && message.fromUserId == meId && !message.toUserId.startsWith("fav:")) "Вы: $base" else base
}

/**
 * Modal for creating a group. It picks a name and members, then on success hands "group:<groupId>"
 * to onCreated.
 */
@Composable
private fun CreateGroupDialog(vm: AppViewModel, onDismiss: () -> Unit, onCreated: (String) -> Unit) {
    val fullState by vm.state.collectAsState()
    val me by vm.currentUser.collectAsState()
    var name by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    // Selected member ids; a set, so the same user cannot be added twice.
    var selected by remember { mutableStateOf(setOf<String>()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // Peers the current user already has a dialog with
    val existingPeers = remember(fullState, me?.id) {
        // Favorites are excluded here. Group keys stay in the set but never equal a user id, so
        // they never match a candidate.
        fullState?.let { buildDialogs(it, me?.id ?: "", false) }?.map { it.peerId }?.toSet() ?: emptySet()
    }

    // Users who follow the current user and are followed back
    val friends = remember(fullState, me?.id) {
        val myId = me?.id ?: ""
        val following = me?.following.orEmpty().toSet()
        fullState?.users.orEmpty()
            .filter { it.id != myId && myId in it.following && it.id in following }
            .map { it.id }
            .toSet()
    }

    val candidates = remember(fullState, me?.id, query, existingPeers, friends) {
        val others = fullState?.users.orEmpty().filter { it.id != me?.id }
        val filtered = if (query.isBlank()) {
            // With no query, only friends and existing chat partners are suggested, keeping the
            // default list short.
            others.filter { it.id in friends || it.id in existingPeers }
        } else {
            // A typed query searches every user except the current one, friends or not.
            others.filter { it.username.lowercase().contains(query.lowercase()) }
        }
        // Sorted by username and capped at 60 entries.
        filtered.sortedBy { it.username }.take(60)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = !busy, onClick = {
                error = ""
                busy = true
                scope.launch {
                    // A blank name falls back to "Новая группа". The selected set is passed as a
                    // list of user ids.
                    vm.createGroup(name.trim().ifBlank { "Новая группа" }, selected.toList())
                        .onSuccess { groupId ->
                            name = ""
                            selected = emptySet()
                            // After success the form is reset and the state refreshed, then the
                            // new group chat is opened by its "group:" key.
                            vm.refresh()
                            onCreated("group:$groupId")
                        }
                        .onFailure { error = it.message ?: "Не удалось создать группу" }
                    // Runs after either outcome, so the button re-enables whether creation
                    // succeeded or failed.
                    busy = false
                }
            }) { Text(if (busy) "..." else "Создать") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Создать группу") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Название группы", color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        error = ""
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(0.dp),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = FmbColors.text,
                        unfocusedTextColor = FmbColors.text,
                        focusedContainerColor = FmbColors.panel2,
                        unfocusedContainerColor = FmbColors.panel2,
                        cursorColor = FmbColors.accent,
                        focusedBorderColor = FmbColors.accent,
                        unfocusedBorderColor = FmbColors.borderStrong,
                    ),
                    textStyle = MaterialTheme.typography.bodyMedium,
                )
                SearchField(query, { query = it }, "Поиск по нику...")
                // The hint explains why only some users are listed until a nickname is typed.
                if (query.isBlank()) {
                    Text(
                        "Показаны друзья и те, с кем уже есть чат. Введи ник, чтобы найти остальных.",
                        color = FmbColors.dim,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Text("Выбрано: ${selected.size}", color = FmbColors.accent, style = MaterialTheme.typography.labelSmall)
                // The height cap keeps up to 60 candidates scrollable inside the dialog instead of
                // stretching it.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 260.dp),
                ) {
                    items(candidates, key = { it.id }) { user ->
                        val isSelected = user.id in selected
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .border(0.5.dp, if (isSelected) FmbColors.accent else FmbColors.border)
                                .background(if (isSelected) FmbColors.accent.copy(alpha = 0.08f) else Color.Transparent)
                                .clickable {
                                    // Tapping toggles membership; the set is replaced, not
                                    // mutated, so Compose sees the change and recomposes.
                                    selected = if (isSelected) selected - user.id else selected + user.id
                                }
                                .padding(horizontal = 11.dp, vertical = 9.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            FmbAvatar(user, user.username, 34)
                            Spacer(Modifier.width(10.dp))
                            Text(user.username, color = FmbColors.text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                            if (isSelected) Text("✓", color = FmbColors.accent, style = MaterialTheme.typography.titleSmall)
                        }
                    }
                }
                // Error text from a failed creation; it stays until the name changes or another
                // attempt starts.
                if (error.isNotBlank()) Text(error, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
            }
        },
        containerColor = FmbColors.panel,
    )
}
