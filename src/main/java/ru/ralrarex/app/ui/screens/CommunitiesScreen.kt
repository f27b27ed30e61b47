/*
 * Renders the communities list screen from the view model's state and current-user flows, plus the
 * dialog that creates a community. The screen derives two lists from the same community data: the
 * user's own communities, found by matching member user IDs, and a list filtered by the local
 * search query. It shows a loading view, an empty view or a lazy list of cards. Creating a
 * community goes through CreateCommunityDialog, which calls vm.createCommunity and closes only
 * when that result succeeds. Small top-level helpers turn a name into card initials and a role
 * string into a label.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbChip
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbLoading
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

@Composable
fun CommunitiesScreen(vm: AppViewModel, onOpenCommunity: (String) -> Unit) {
    // A null state means nothing is loaded yet. The loading branch further down relies on that, so
    // state is not defaulted here.
    val state by vm.state.collectAsState()
    // The current user is collected separately; its id is used both to find memberships and to
    // look up the role on each card.
    val user by vm.currentUser.collectAsState()
    val scope = rememberCoroutineScope()

    // Query, dialog visibility and error are plain remembered UI state that lives only while this
    // screen stays in composition.
    var query by remember { mutableStateOf("") }
    var showCreate by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    // Falls back to an empty list so the filters below never deal with null; the loading check
    // still looks at state itself.
    val communities = state?.communities ?: emptyList()
    // When user is null the condition fails for every community, so the "my" section is empty. The
    // list is recomputed on every recomposition, not remembered.
    val myCommunities = communities.filter {
        user != null && it.members.any { m -> m.userId == user?.id }
    }

    // Newest first without a query, otherwise match on name or description
    val filtered = remember(communities, query) {
        // Only the blank-query path is sorted. A query keeps the order of the source list.
        if (query.isBlank()) communities.sortedByDescending { it.createdAt }
        else communities.filter {
            // The match is a case-insensitive substring test on both fields. For example, the
            // query "шах" matches a name "Клуб Шахмат".
            it.name.lowercase().contains(query.lowercase()) ||
                it.description.lowercase().contains(query.lowercase())
        }
    }

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            FmbPageHeader(
                kicker = "СООБЩЕСТВА",
                title = "Публичные и приватные клубы по интересам."
            )

            Column(Modifier.padding(horizontal = 16.dp)) {
                CommunitySearch(value = query, onValueChange = { query = it })
                Spacer(Modifier.height(8.dp))
                FmbButton(
                    text = "+ СОЗДАТЬ",
                    onClick = { showCreate = true },
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Filled.Add,
                )
                if (error.isNotBlank()) {
                    Text(error, color = FmbColors.red, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 6.dp))
                }
                Spacer(Modifier.height(10.dp))
            }

            // Loading is checked before emptiness, so an unloaded state shows the spinner rather
            // than the "no communities" message.
            if (state == null) {
                FmbLoading("Загрузка сообществ…")
            } else if (filtered.isEmpty()) {
                // The empty text tells "nothing exists yet" (blank query) apart from "nothing
                // matches" (a query is set). Both offer the create action.
                FmbEmpty(
                    text = if (query.isBlank()) "Сообществ пока нет. Создай первое!" else "Ничего не найдено",
                    actionText = "Создать",
                    onAction = { showCreate = true },
                )
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The "my" section appears only without a query. Its communities are also in
                    // filtered, so they are shown a second time in the full list below.
                    if (myCommunities.isNotEmpty() && query.isBlank()) {
                        item {
                            Text(
                                "МОИ СООБЩЕСТВА", style = MaterialTheme.typography.labelSmall,
                                fontWeight = FontWeight.Bold, color = FmbColors.muted,
                                letterSpacing = 0.8f.sp, fontFamily = spaceMonoFamily,
                                modifier = Modifier.padding(bottom = 4.dp),
                            )
                        }
                        // Keys get a "my_" prefix because the same ids appear again in the full
                        // list, and LazyColumn requires every key in one list to be unique.
                        items(myCommunities, key = { "my_${it.id}" }) { c ->
                            val role = c.members.firstOrNull { it.userId == user?.id }?.role
                            CommunityCard(c, role) { onOpenCommunity(c.id) }
                        }
                        // The "all" header shows only when filtered holds more than the user's own
                        // communities. For example, with 5 communities of which 2 are the user's,
                        // the header appears. With all 3 of 3 being the user's, it is skipped.
                        if (filtered.size > myCommunities.size) {
                            item {
                                Text(
                                    "ВСЕ СООБЩЕСТВА", style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold, color = FmbColors.muted,
                                    letterSpacing = 0.8f.sp, fontFamily = spaceMonoFamily,
                                    modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                                )
                            }
                        }
                    }

                    // The full filtered list is always rendered. The role is looked up per card
                    // and is null for communities the user has not joined.
                    items(filtered, key = { it.id }) { c ->
                        val role = c.members.firstOrNull { it.userId == user?.id }?.role
                        CommunityCard(c, role) { onOpenCommunity(c.id) }
                    }
                }
            }
        }
    }

    // The dialog is composed only while showCreate is true. Closing it removes it from
    // composition, which also drops its remembered form fields.
    if (showCreate) {
        CreateCommunityDialog(vm, onDismiss = { showCreate = false }, onCreated = {
            showCreate = false
        })
    }
}

@Composable
private fun CommunitySearch(value: String, onValueChange: (String) -> Unit) {
    // Each keystroke is passed up to the caller, which updates query; that re-runs the remembered
    // filter in CommunitiesScreen.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = {
            Text("Поиск сообщества...", color = FmbColors.muted2)
        },
        leadingIcon = {
            Icon(Icons.Filled.Search, null, tint = FmbColors.muted2, modifier = Modifier.size(18.dp))
        },
        singleLine = true,
        shape = RoundedCornerShape(0.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = FmbColors.text,
            unfocusedTextColor = FmbColors.text,
            focusedContainerColor = FmbColors.panel2,
            unfocusedContainerColor = FmbColors.panel2,
            focusedBorderColor = FmbColors.accent,
            unfocusedBorderColor = FmbColors.borderStrong,
            cursorColor = FmbColors.accent,
        ),
        textStyle = MaterialTheme.typography.bodyMedium,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
    )
}

@Composable
internal fun CommunityCard(community: Community, myRole: String?, onClick: () -> Unit) {
    // A non-null role is the only membership signal here. It switches the border color and adds
    // the role badge.
    val isMember = myRole != null
    Column(
        Modifier
            .fillMaxWidth()
            .background(FmbColors.panel)
            .border(0.5.dp, if (isMember) FmbColors.borderHover else FmbColors.border)
            .clickable(onClick = onClick)
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(44.dp).background(FmbColors.accent),
                contentAlignment = Alignment.Center,
            ) {
                // The square avatar shows up to two letters from communityInitials.
                Text(
                    communityInitials(community.name),
                    color = Color(0xFF08080C), fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    fontFamily = spaceMonoFamily,
                )
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column the leftover width, so a long name ellipsizes
            // instead of pushing the trailing icon off the card.
            Column(Modifier.weight(1f)) {
                Text(
                    community.name,
                    color = FmbColors.text,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.padding(top = 4.dp),
                ) {
                    // Only the exact value "private" is labeled private; any other privacy string
                    // is shown as public.
                    FmbBadge(if (community.privacy == "private") "Приватное" else "Публичное")
                    // The count comes from the size of the members list carried on the community.
                    FmbBadge("${community.members.size} участн.")
                    if (myRole != null) FmbBadge(roleLabel(myRole), accent = true)
                }
            }
            Icon(Icons.Filled.Groups, null, tint = FmbColors.muted, modifier = Modifier.size(20.dp))
        }
        // A blank description is skipped entirely, so no empty padded text is added to the card.
        if (community.description.isNotBlank()) {
            Text(
                community.description,
                color = FmbColors.muted,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

@Composable
fun CreateCommunityDialog(vm: AppViewModel, onDismiss: () -> Unit, onCreated: () -> Unit) {
    // The form fields start empty each time the dialog enters composition.
    var cName by remember { mutableStateOf("") }
    var cDesc by remember { mutableStateOf("") }
    // The privacy values "public" and "private" are the same strings that CommunityCard checks
    // when it picks its badge.
    var cPrivacy by remember { mutableStateOf("public") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        // Setting busy first disables the confirm button, so a second tap cannot
                        // launch another create while one is running.
                        busy = true; error = ""
                        // onCreated runs only if createCommunity succeeded (getOrThrow). On
                        // failure the dialog stays open with the exception message shown.
                        try { vm.createCommunity(cName, cDesc, cPrivacy).getOrThrow(); onCreated() }
                        catch (e: Exception) { error = e.message ?: "Ошибка" }
                        // busy is reset after both the success path and the failure path. On
                        // failure this lets the user edit the fields and retry.
                        busy = false
                    }
                },
                enabled = !busy,
            ) {
                // While a request is running, the spinner replaces the button label.
                if (busy) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                else Text("СОЗДАТЬ", color = FmbColors.accent, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена", color = FmbColors.muted) } },
        title = { Text("Новое сообщество", color = FmbColors.text, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                // The name and description go to createCommunity exactly as typed, without
                // trimming.
                FmbTextField(value = cName, onValueChange = { cName = it }, label = "Название")
                FmbTextField(value = cDesc, onValueChange = { cDesc = it }, label = "Описание", singleLine = false, minLines = 3)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // The two chips act as a single choice: each one sets cPrivacy, and selection
                    // is derived from that one value.
                    FmbChip(text = "Публичное", selected = cPrivacy == "public", onClick = { cPrivacy = "public" })
                    FmbChip(text = "Приватное", selected = cPrivacy == "private", onClick = { cPrivacy = "private" })
                }
                // The error shown here is this dialog's own state, separate from the screen-level
                // error.
                if (error.isNotBlank()) {
                    Text(error, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        containerColor = FmbColors.panel,
    )
}

/**
 * "admin" and "moderator" get their own labels; every other role string, including unknown ones,
 * maps to the plain member label.
 */
fun roleLabel(role: String) = when (role) {
    "admin" -> "Админ"; "moderator" -> "Модератор"; else -> "Участник"
}

/**
 * Builds up to two uppercase letters: "Клуб шахмат" gives "КШ", "книги" gives "КН", and a blank or
 * all-space name gives "?".
 */
fun communityInitials(name: String): String {
    val t = name.trim()
    if (t.isBlank()) return "?"
    // Splitting is on single spaces, so runs of spaces leave empty pieces that the filter removes.
    // For example, "a  b" becomes ["a","b"]; other whitespace stays inside a word.
    val parts = t.split(" ").filter { it.isNotBlank() }
    if (parts.size >= 2) return (parts[0].take(1) + parts[1].take(1)).uppercase()
    // With a single word, its first two characters are used; a one-character name yields one
    // letter.
    return t.take(2).uppercase()
}
