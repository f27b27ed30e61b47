package ru.ralrarex.app.ui.screens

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
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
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
    val state by vm.state.collectAsState()
    val me by vm.currentUser.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var updateInfo by remember { mutableStateOf<AppUpdater.VersionInfo?>(null) }
    var updateChecking by remember { mutableStateOf(false) }
    var updateProgress by remember { mutableStateOf<Int?>(null) }
    var updateStatus by remember { mutableStateOf("") }
    // Activity score: 2 per like, 3 per comment, 1 per post
    val topAuthors = state?.users.orEmpty()
        .map { user ->
            val ownedPosts = state?.posts.orEmpty().filter { it.authorId == user.id }
            // Each post adds 1 even with no reactions, so any author with a post passes the filter
            // below. Example: one post with 3 likes and 2 comments scores 3*2 + 2*3 + 1 = 13.
            val activity = ownedPosts.sumOf { post -> post.likes.size * 2 + post.comments.size * 3 } + ownedPosts.size
            user to activity
        }
        .filter { it.second > 0 }
        .sortedByDescending { it.second }
        .take(6)
    // Title and content are joined with a space so a tag ending the title cannot run into the
    // first word of the content. Tags are 2 to 40 letters, digits or underscores. Every occurrence
    // counts, so a tag repeated in one post is counted more than once. Only the 14 most frequent
    // are kept.
    val hashtags = state?.posts.orEmpty()
        .flatMap { post -> Regex("#([\\p{L}\\p{N}_]{2,40})").findAll(post.title + " " + post.content).map { it.groupValues[1] }.toList() }
        .groupingBy { it }
        .eachCount()
        .entries
        .sortedByDescending { it.value }
        .take(14)

    fun checkUpdates() {
        // Checking is skipped while a check or a download is running, so their results never
        // overwrite each other's status.
        if (updateChecking || updateProgress != null) return
        updateChecking = true
        updateStatus = ""
        scope.launch {
            val info = AppUpdater.checkForUpdate()
            updateChecking = false
            updateInfo = info
            // A null result is reported as already being on the latest version.
            updateStatus = if (info == null) "Установлена последняя версия" else "Доступна версия ${info.versionName}"
        }
    }

    fun installUpdate(info: AppUpdater.VersionInfo) {
        // A non-null progress means a download is running, so a second tap cannot start another
        // download.
        if (updateProgress != null) return
        updateProgress = 0
        updateStatus = "Скачивание обновления…"
        scope.launch {
            AppUpdater.download(context, info) { updateProgress = it }
                .onSuccess { file ->
                    updateProgress = null
                    // Progress is cleared before installing, which re-enables the button. An
                    // install failure replaces this status with its message.
                    updateStatus = "Запускаю установку…"
                    AppUpdater.install(context, file).onFailure { updateStatus = it.message ?: "Не удалось запустить установку" }
                }
                .onFailure {
                    updateProgress = null
                    updateStatus = it.message ?: "Не удалось скачать обновление"
                }
        }
    }

    FmbBackground {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            me?.let { user ->
                item {
                    TextButton(onClick = { onOpenProfile(user.id) }) { Text(user.id) }
                }
            }
            items(NAV_LINKS) { link ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onOpen(link.route) }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The icon is decorative because the title text beside it names the link.
                    Icon(link.icon, contentDescription = null)
                    Column {
                        Text(link.title)
                        Text(link.subtitle)
                    }
                }
            }
            items(topAuthors) { (user, activity) ->
                TextButton(onClick = { onOpenProfile(user.id) }) { Text("${user.id} · $activity") }
            }
            items(hashtags) { (tag, count) ->
                TextButton(onClick = { onSearch("#$tag") }) { Text("#$tag · $count") }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Delegated state cannot be smart-cast, so both values are copied into locals
                    // before the null checks and the click lambda.
                    val info = updateInfo
                    val progress = updateProgress
                    if (info != null) {
                        // Once an update is found, this button installs it instead of checking
                        // again. It stays disabled while downloading.
                        Button(onClick = { installUpdate(info) }, enabled = progress == null) { Text("Обновить") }
                    } else {
                        Button(onClick = { checkUpdates() }, enabled = !updateChecking) { Text("Проверить обновления") }
                    }
                    if (progress != null) Text("$progress%")
                    if (updateStatus.isNotEmpty()) Text(updateStatus)
                }
            }
        }
    }
}

/**
 * Each route string is passed unchanged to onOpen.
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
