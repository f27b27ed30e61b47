/*
 * Draws the side menu and runs the app update flow from it. AppDrawer keeps four state holders
 * (checking, progress, status and the found version) and hands them to appDrawerCheckUpdate and
 * appDrawerInstall. Those change them from coroutines on the drawer's scope. The DOWNLOADING
 * status doubles as a lock: while set, both a new check and a second install return at once, and
 * the status line gets the percent appended.
 */
package ru.ralrarex.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.util.AppUpdater

/**
 * Compared by equality, so this text is also the marker of a running download.
 */
private const val DOWNLOADING = "Скачивание обновления…"

/**
 * Бургер-меню: разделы, вход или выход, проверка и установка обновления. Разделы уходят в
 * onNavigate (MainNavTargetHandler), выход — в onLogout.
 */
@Composable
internal fun AppDrawer(user: User?, route: String, onNavigate: (String) -> Unit, onLogout: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // True only between the start of a check and its result.
    val checking = remember { mutableStateOf(false) }
    // Reset to 0 at the start of each check and each install.
    val progress = remember { mutableStateOf(0) }
    // Empty means no status line is shown.
    val status = remember { mutableStateOf("") }
    // Non-null once a check found a version; it switches the item below from check to install.
    val info = remember { mutableStateOf<AppUpdater.VersionInfo?>(null) }
    ModalDrawerSheet(drawerContainerColor = FmbColors.panel) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
            Text(user?.username ?: "Гость", color = FmbColors.accent, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(12.dp))
            // A section is highlighted when the current route equals its route string.
            DrawerItem("Лента", route == "feed", AppDrawerFeedClick(onNavigate))
            DrawerItem("Сообщества", route == "communities", AppDrawerCommunitiesClick(onNavigate))
            DrawerItem("Сообщения", route == "messages", AppDrawerMessagesClick(onNavigate))
            DrawerItem("Магазин", route == "market", AppDrawerMarketClick(onNavigate))
            DrawerItem("Файлы", route == "files", AppDrawerFilesClick(onNavigate))
            DrawerItem("FMBpoti", route == "fmbpoti", AppDrawerFmbpotiClick(onNavigate))
            DrawerItem("Minecraft", route == "minecraft", AppDrawerMinecraftClick(onNavigate))
            DrawerItem("Навигация", route == "navigation", AppDrawerNavigationClick(onNavigate))
            DrawerItem("Настройки", route == "settings", AppDrawerSettingsClick(onNavigate))
            DrawerItem("Поддержка", route == "support", AppDrawerSupportClick(onNavigate))
            // These two items call onNavigate directly from a lambda instead of a named click
            // class.
            DrawerItem("Что нового", route == Routes.About) { onNavigate(Routes.About) }
            DrawerItem("Тетрис", route == "tetris") { onNavigate("tetris") }
            // A guest gets the sign-in item; a signed-in user gets logout, which goes to onLogout
            // rather than onNavigate.
            if (user == null) DrawerItem("Войти", false, AppDrawerAuthClick(onNavigate))
            else DrawerItem("Выйти", false, AppDrawerLogoutClick(onLogout))
            // A found version turns the check into the install; the status line reports both.
            val found = info.value
            if (found != null) DrawerItem("Обновить до ${found.versionName}", false, AppDrawerInstallClick(found, scope, progress, status, context))
            else DrawerItem(if (checking.value) "Проверка…" else "Проверить обновления", false, AppDrawerCheckUpdateClick(scope, checking, progress, status, info))
            // Hidden while status is empty, as it is right after a new check starts.
            if (status.value.isNotEmpty()) {
                // While downloading the percent is appended; progress 45 shows the downloading
                // text followed by 45%.
                Text(
                    if (status.value == DOWNLOADING) "$DOWNLOADING ${progress.value}%" else status.value,
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                )
            }
        }
    }
}

/**
 * Drawer entry in the app's colours: accent text on the soft accent background when selected,
 * plain text on the panel colour otherwise.
 */
@Composable
private fun DrawerItem(label: String, selected: Boolean, onClick: () -> Unit) {
    NavigationDrawerItem(
        label = { Text(label) },
        selected = selected,
        onClick = onClick,
        colors = NavigationDrawerItemDefaults.colors(
            selectedContainerColor = FmbColors.accentSoft,
            unselectedContainerColor = FmbColors.panel,
            selectedTextColor = FmbColors.accent,
            unselectedTextColor = FmbColors.text,
        ),
    )
}

/** Проверка версии на сервере; повторный тап во время проверки или скачивания ничего не делает. */
internal fun appDrawerCheckUpdate(
    scope: CoroutineScope,
    checking: MutableState<Boolean>,
    progress: MutableState<Int>,
    status: MutableState<String>,
    info: MutableState<AppUpdater.VersionInfo?>,
) {
    // A running check or download ends the call with no change.
    if (checking.value || status.value == DOWNLOADING) return
    checking.value = true
    // Progress and status are cleared before the network call, so an old result does not show
    // during the check.
    progress.value = 0
    status.value = ""
    scope.launch {
        // A null result is reported as the installed version being the latest.
        val found = AppUpdater.checkForUpdate()
        checking.value = false
        // Storing the result also swaps the drawer item: non-null turns it into the install item.
        info.value = found
        status.value = if (found == null) "Установлена последняя версия" else "Доступна версия ${found.versionName}"
    }
}

/** Скачивание с процентами, затем системный установщик. */
internal fun appDrawerInstall(
    scope: CoroutineScope,
    progress: MutableState<Int>,
    status: MutableState<String>,
    context: Context,
    info: AppUpdater.VersionInfo,
) {
    // A second tap during a download is ignored.
    if (status.value == DOWNLOADING) return
    progress.value = 0
    // Set before the launch, so the guard already holds before the coroutine starts.
    status.value = DOWNLOADING
    scope.launch {
        // download returns a Result and gets an AppDrawerProgressUpdate built on the progress
        // state; the status ends as an install message or the error text with a fallback.
        AppUpdater.download(context, info, AppDrawerProgressUpdate(progress))
            .onSuccess { file ->
                status.value = "Запускаю установку…"
                // Either outcome replaces DOWNLOADING, so both download and install failures
                // unlock new checks and installs.
                AppUpdater.install(context, file).onFailure { status.value = it.message ?: "Не удалось запустить установку" }
            }
            .onFailure { status.value = it.message ?: "Не удалось скачать обновление" }
    }
}

/**
 * Writing the state recomposes the status line, which reads the percent from it.
 */
internal fun appDrawerSetProgress(progressState: MutableState<Int>, progress: Int) {
    progressState.value = progress
}
