/*
 * Searches the view model's users and posts in memory and ranks hashtags found in all posts. The
 * typed query and the selected tab are local state, and the trimmed, lowercased query q drives
 * three memoized lists: people, posts and hashtag counts. Each list is rebuilt only when its
 * source list or q changes. Typing edits the query, chips switch the tab, and a hashtag chip sets
 * both. The lazy column then shows each section only when the tab allows it and the list is
 * non-empty.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Post
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbAvatar
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbChip
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.components.PostCard
import ru.ralrarex.app.ui.components.presenceText
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Each pair is a tab id and its visible label. The id is compared with tab and also serves as the
 * LazyRow key, so ids must be unique.
 */
internal val SEARCH_TABS = listOf("all" to "Всё", "people" to "Люди", "posts" to "Посты")

// A user matches on a substring of username or bio. Sorting by a boolean puts exact username
// matches first; the sort is stable, so other users keep source order. For q "ann" with users
// "anna" and "ann", "ann" comes first, and at most 30 are kept.
internal fun searchPeople(users: List<User>, q: String): List<User> =
    if (q.isBlank()) emptyList()
    else users.filter {
        it.username.lowercase().contains(q) || it.bio.lowercase().contains(q)
    }.sortedByDescending { it.username.lowercase() == q }.take(30)

internal fun searchHashtags(posts: List<Post>, q: String): List<Map.Entry<String, Int>> {
    val m = mutableMapOf<String, Int>()
    posts.forEach { p ->
        Regex("#([\\p{L}\\p{N}_]{2,40})").findAll("${p.title} ${p.content}").forEach {
            // The regex needs '#' followed by 2 to 40 letters, digits or underscores, and
            // group 1 drops the '#'. Lowercasing merges "#Kotlin" and "#kotlin", and each
            // occurrence counts, even repeats within one post.
            val t = it.groupValues[1].lowercase()
            m[t] = (m[t] ?: 0) + 1
        }
    }
    // The leading '#' is stripped from q, so "#kot" keeps "kotlin". A blank q keeps every tag,
    // and the top 24 by count remain.
    return m.entries.filter { q.isBlank() || it.key.contains(q.removePrefix("#")) }
        .sortedByDescending { it.value }.take(24)
}

@Composable
fun SearchScreen(
    vm: AppViewModel,
    onBack: () -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenProfile: (String) -> Unit,
) {
    // state may be null, which is why every read below goes through orEmpty and yields empty lists
    // until it arrives.
    val state by vm.state.collectAsState()
    val me by vm.currentUser.collectAsState()
    // Both values are held with remember, so they last only while this composable stays in the
    // composition.
    var query by remember { mutableStateOf("") }
    var tab by remember { mutableStateOf("all") }
    // All matching uses this form, so "  Anna " matches "anna". A whitespace-only query becomes
    // blank and empties people and posts.
    val q = query.trim().lowercase()

    val people = remember(state?.users, q) { searchPeople(state?.users.orEmpty(), q) }
    // A post matches on title, content or author name, and results run newest first, capped at 60.
    // A leading '#' stays in q, so "#kotlin" matches only posts containing that literal text.
    val posts = remember(state?.posts, q) {
        if (q.isBlank()) emptyList()
        else (state?.posts.orEmpty()).filter {
            it.title.lowercase().contains(q) || it.content.lowercase().contains(q) ||
                it.authorName.lowercase().contains(q)
        }.sortedByDescending { it.timestamp }.take(60)
    }
    // Hashtags are counted over every post whatever the query, and q only filters the counted
    // tags. That is why q is a key here too.
    val hashtags = remember(state?.posts, q) { searchHashtags(state?.posts.orEmpty(), q) }

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            FmbPageHeader(
                title = "ПОИСК",
                subtitle = "Люди, посты и хештеги — всё на одном экране.",
            )
            Column(Modifier.padding(horizontal = 16.dp)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium,
                    leadingIcon = { Text("⌕", color = FmbColors.textMuted) },
                    placeholder = { Text("Найти человека, пост или #хештег", color = FmbColors.textDim) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    shape = RoundedCornerShape(0.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = FmbColors.text, unfocusedTextColor = FmbColors.text,
                        focusedContainerColor = FmbColors.panel2, unfocusedContainerColor = FmbColors.panel2,
                        focusedBorderColor = FmbColors.accent, unfocusedBorderColor = FmbColors.borderStrong,
                        cursorColor = FmbColors.accent,
                    ),
                )
                Spacer(Modifier.height(8.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    items(SEARCH_TABS, key = { it.first }) { (id, label) ->
                        FmbChip(label, selected = tab == id, onClick = { tab = id })
                    }
                }
                Spacer(Modifier.height(8.dp))
            }

            // The hint appears only when nothing is typed and no post has a hashtag. With a blank
            // query and existing hashtags, the list renders instead, showing the tag cloud on the
            // "all" tab.
            if (q.isBlank() && hashtags.isEmpty()) {
                FmbEmpty("Начни вводить ник, слово или #хештег.")
            } else {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (tab == "all" && hashtags.isNotEmpty()) {
                        item {
                            Text("Хештеги", style = MaterialTheme.typography.labelSmall, color = FmbColors.textMuted, letterSpacing = 1.5.sp,
                                modifier = Modifier.padding(top = 8.dp))
                        }
                        item {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Every tag sits in one non-scrolling Row. A click switches to the
                                // posts tab and sets the query to "#tag", which re-runs the post
                                // filter on that literal text.
                                hashtags.forEach { (t, c) ->
                                    Text("#$t  $c", style = MaterialTheme.typography.labelSmall, color = FmbColors.text,
                                        modifier = Modifier.clip(RoundedCornerShape(0.dp)).background(FmbColors.panel2).border(1.dp, FmbColors.border).clickable { tab = "posts"; query = "#$t" }.padding(horizontal = 9.dp, vertical = 4.dp))
                                }
                            }
                        }
                    }
                    if ((tab == "all" || tab == "people") && people.isNotEmpty()) {
                        item {
                            Text("Люди · ${people.size}", style = MaterialTheme.typography.labelSmall, color = FmbColors.textMuted, letterSpacing = 1.5.sp,
                                modifier = Modifier.padding(top = 8.dp))
                        }
                        // Items are keyed by id, and Compose requires unique keys within one lazy
                        // list.
                        items(people, key = { it.id }) { u ->
                            PlayerRow(u, rank = null, youId = me?.id) { onOpenProfile(u.id) }
                        }
                    }
                    if ((tab == "all" || tab == "posts") && posts.isNotEmpty()) {
                        item {
                            Text("Посты · ${posts.size}", style = MaterialTheme.typography.labelSmall, color = FmbColors.textMuted, letterSpacing = 1.5.sp,
                                modifier = Modifier.padding(top = 8.dp))
                        }
                        items(posts, key = { it.id }) { p ->
                            PostCard(p, meId = me?.id, onOpen = { onOpenPost(p.id) })
                        }
                    }
                    // This message shows only on the "all" tab once something is typed. The people
                    // and posts tabs simply render nothing when their list is empty.
                    if ((tab == "all" && q.isNotBlank() && people.isEmpty() && posts.isEmpty())) {
                        item { FmbEmpty("Ничего не нашёл — попробуй другое слово.") }
                    }
                }
            }
        }
    }
}

/**
 * One person in the results: avatar, name and presence. rank, when given, is shown before the
 * avatar, and the row of the user youId is marked as yours.
 */
@Composable
internal fun PlayerRow(user: User, rank: Int?, youId: String?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().border(0.5.dp, FmbColors.border).background(FmbColors.panel)
            .clickable(onClick = onClick).padding(horizontal = 11.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (rank != null) {
            Text("#$rank", color = FmbColors.accent, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.width(8.dp))
        }
        FmbAvatar(user, user.username, 38)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(user.username, color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
            Text(presenceText(user, youId), color = FmbColors.muted, style = MaterialTheme.typography.labelSmall)
        }
        if (user.id == youId) FmbBadge("вы", true)
    }
}
