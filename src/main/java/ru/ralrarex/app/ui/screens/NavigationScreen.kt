/*
 * Builds a Compose navigation screen from the view model's state: the signed-in user, a fixed list
 * of section links, the six most active authors and the fourteen most used hashtags, then an
 * update block. Clicks go out through the onOpen, onOpenProfile and onSearch callbacks. The update
 * helpers checkUpdates and installUpdate share four remembered state holders with that block:
 * checking, progress, info and status. A non-null progress marks a running download, and while it
 * is set neither a new check nor a second download can start.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.VideogameAsset
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.util.AppUpdater

@Composable
fun NavigationScreen(
    vm: AppViewModel,
    onOpen: (String) -> Unit,
    onOpenProfile: (String) -> Unit = {},
    onSearch: (String) -> Unit = {}
) {
    // Collecting as state makes the screen recompose whenever the view model emits new data, which
    // recomputes topAuthors and hashtags below.
    val state by vm.state.collectAsState()
    val me by vm.currentUser.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These holders are created once per composition and passed by reference, so the coroutines in
    // checkUpdates and installUpdate can write results the UI then reads.
    val updateInfo = remember { mutableStateOf<AppUpdater.VersionInfo?>(null) }
    val updateChecking = remember { mutableStateOf(false) }
    val updateProgress = remember { mutableStateOf<Int?>(null) }
    val updateStatus = remember { mutableStateOf("") }
    // Activity score: 2 per like, 3 per comment, 1 per post
    val topAuthors = state?.users.orEmpty()
        .map { user ->
            val ownedPosts = state?.posts.orEmpty().filter { it.authorId == user.id }
            // Users with no posts score 0 and are dropped by the filter below. For example, posts
            // with 3 likes and 1 comment and with nothing score (6 + 3) + 0 + 2 posts = 11.
            val activity = ownedPosts.sumOf { post -> post.likes.size * 2 + post.comments.size * 3 } + ownedPosts.size
            user to activity
        }
        .filter { it.second > 0 }
        .sortedByDescending { it.second }
        .take(6)
    // The title and content are joined with a space so a tag ending the title does not merge with
    // text starting the content. Every match counts, so a tag repeated in one post counts more
    // than once, and case is kept, so differently cased tags are counted apart.
    val hashtags = state?.posts.orEmpty()
        .flatMap { post -> Regex("#([\\p{L}\\p{N}_]{2,40})").findAll(post.title + " " + post.content).map { it.groupValues[1] }.toList() }
        .groupingBy { it }
        .eachCount()
        .entries
        .sortedByDescending { it.value }
        .take(14)

    FmbBackground {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The profile button is added only while currentUser is non-null.
            me?.let { user ->
                item {
                    TextButton(onClick = { onOpenProfile(user.id) }) { Text(user.id) }
                }
            }
            // Each link's key, not its title, is what onOpen receives.
            items(NAV_LINKS) { link ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onOpen(link.key) }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Icon(link.icon, contentDescription = null)
                    Column {
                        Text(link.title)
                        Text(link.subtitle)
                    }
                }
            }
            // Each entry is a Pair of a user and a score, destructured here.
            items(topAuthors) { (user, activity) ->
                TextButton(onClick = { onOpenProfile(user.id) }) { Text("${user.id} · $activity") }
            }
            // The regex captured the tag without '#', so it is added back for both the search
            // query and the label.
            items(hashtags) { (tag, count) ->
                TextButton(onClick = { onSearch("#$tag") }) { Text("#$tag · $count") }
            }
            item {
                // The result of NavigationScreenItemContent is invoked with this item's scope as
                // the receiver.
                NavigationScreenItemContent(updateProgress, updateInfo, updateChecking, scope, updateStatus, context)(this)
            }
        }
    }
}

/** Asks the server for a newer version; the result goes into info and status. */
internal fun checkUpdates(
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    progress: MutableState<Int?>,
    status: MutableState<String>,
    updateInfo: MutableState<AppUpdater.VersionInfo?>,
) {
    // This ignores a check while another is running or a download is in progress, so a repeated
    // tap does nothing.
    if (checking.value || progress.value != null) return
    // Set before launching so that the guard above already holds for a tap that arrives before the
    // coroutine starts.
    checking.value = true
    status.value = ""
    scope.launch {
        val info = AppUpdater.checkForUpdate()
        checking.value = false
        updateInfo.value = info
        // A null result is shown as already being on the latest version, and otherwise the offered
        // version name is shown.
        status.value = if (info == null) "Установлена последняя версия" else "Доступна версия ${info.versionName}"
    }
}

/** Downloads the update with progress in percent, then hands the APK to the system installer. */
internal fun installUpdate(
    scope: CoroutineScope,
    progress: MutableState<Int?>,
    status: MutableState<String>,
    context: Context,
    info: AppUpdater.VersionInfo,
) {
    // Only one download at a time, because progress stays non-null until it ends.
    if (progress.value != null) return
    progress.value = 0
    status.value = "Скачивание обновления…"
    scope.launch {
        // The callback writes each progress percent straight into the shared state the UI reads.
        AppUpdater.download(context, info) { progress.value = it }
            .onSuccess { file ->
                progress.value = null
                status.value = "Запускаю установку…"
                // If the installer cannot be started, its error message replaces the status, with
                // a fixed message when there is none.
                AppUpdater.install(context, file).onFailure { status.value = it.message ?: "Не удалось запустить установку" }
            }
            .onFailure {
                // Clearing progress on failure allows both a retry and new update checks.
                progress.value = null
                status.value = it.message ?: "Не удалось скачать обновление"
            }
    }
}

/**
 * List order is the display order of the rows, and each key is what onOpen receives.
 */
private val NAV_LINKS = listOf(
    NavLink("feed", "Лента", "Посты и рекомендации", Icons.AutoMirrored.Filled.List),
    NavLink("messages", "Сообщения", "Личные чаты и группы", Icons.Default.MailOutline),
    NavLink("communities", "Сообщества", "Клубы и подписки", Icons.Default.Groups),
    NavLink("market", "Магазин", "Скины, кейсы и рынок", Icons.Default.Storefront),
    NavLink("minecraft", "Minecraft", "Статус сервера", Icons.Default.VideogameAsset),
    NavLink("support", "Поддержка", "Обращения и помощь", Icons.Default.VolunteerActivism),
    NavLink("settings", "Настройки", "Уведомления и приватность", Icons.Default.Settings),
    NavLink("files", "Файлы", "Общие файлы и ссылки", Icons.AutoMirrored.Filled.List),
    NavLink("fmbpoti", "FMBpoti", "Музыка", Icons.Default.MusicNote),
)
