/*
 * Renders the settings page as a scrolling column of bordered sections with toggle rows and text
 * links, plus modal dialogs for changing the password and choosing a server. Each toggle keeps a
 * local Compose state, seeded once from vm.settings. Its callback writes the new value to that
 * state and to vm.settings together, so the switch moves at once and the setting persists through
 * the view model. The bottom-menu section edits a local copy of bottomTabs and reports only
 * accepted lists through onBottomTabsChanged. The password dialog checks its fields, calls
 * model.changePassword in a coroutine and turns the result code into a message.
 */
package ru.ralrarex.app.ui.screens

import android.content.Context
import android.media.RingtoneManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.components.FmbSwitch
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.components.ServerSettingsDialog
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/**
 * The caller handles navigation through the on* callbacks. bottomTabs only seeds the remembered
 * pinned set, so a new argument value is not picked up while this screen stays in composition.
 */
@Composable
fun SettingsScreen(
    vm: AppViewModel,
    onBack: () -> Unit,
    onLogout: () -> Unit,
    onEditProfile: () -> Unit = {},
    onOpenAbout: () -> Unit = {},
    onOpenFiles: () -> Unit = {},
    onOpenSupport: () -> Unit = {},
    onOpenMinecraft: () -> Unit = {},
    onOpenFmbpoti: () -> Unit = {},
    onOpenLegal: (String) -> Unit = {},
    bottomTabs: List<String> = parseBottomTabs(null),
    onBottomTabsChanged: (List<String>) -> Unit = {},
) {
    val user by vm.currentUser.collectAsState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // vm.settings is read only on first composition. After that the local state drives what the
    // switches show, and every change is written back to vm.settings in the same callback.
    var msg by remember { mutableStateOf(vm.settings.notifyMessages) }
    var snd by remember { mutableStateOf(vm.settings.notifySound) }
    var act by remember { mutableStateOf(vm.settings.notifyActivity) }
    var compact by remember { mutableStateOf(vm.settings.compactFeed) }
    var autoMedia by remember { mutableStateOf(vm.settings.autoMedia) }
    var hideRead by remember { mutableStateOf(vm.settings.hideSeenPosts) }
    // These two are kept as MutableState objects rather than delegated vars so they can be passed
    // whole to PrivacySettingsContent.
    val showFavorites = remember { mutableStateOf(vm.settings.showFavorites) }
    var enabledTabs by remember { mutableStateOf(bottomTabs) }
    var tabsError by remember { mutableStateOf("") }
    // The loaded user's flag wins over the stored setting. Because remember has no key, a user
    // that loads after the first composition does not reseed this value.
    val hideOnline = remember { mutableStateOf(user?.hideOnline ?: vm.settings.hideOnline) }
    var showPw by remember { mutableStateOf(false) }
    var showServer by remember { mutableStateOf(false) }
    val activeServer by vm.server.activeUrl.collectAsState()
    val serverMode by vm.server.mode.collectAsState()
    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            FmbPageHeader(title = "Настройки", subtitle = "Уведомления, меню и поведение приложения.")
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The profile card appears only once a user is loaded. A role equal to
                // "telmoniter" shows the upper-case label, and any other role shows "telezen".
                user?.let { u ->
                FmbCard {
                    Text("#${u.id}", color = FmbColors.text, fontFamily = spaceMonoFamily, fontWeight = FontWeight.Bold)
                    Text(if (u.role == "telmoniter") "TELMONITER" else "telezen", color = FmbColors.muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 2.dp))
                    SettingsLink("Редактировать профиль", onEditProfile)
                    SettingsLink("Смена пароля") { showPw = true }
                    SettingsLink("Выйти", onLogout)
                }
                }
                SettingsSection("Уведомления", Icons.Default.Notifications) {
                    SettingRow("Уведомления о сообщениях", "", msg) { msg = it; vm.settings.notifyMessages = it }
                    // Switching sound on plays the default notification sound as an audible check.
                    // Switching it off plays nothing.
                    SettingRow("Звук", "", snd) { snd = it; vm.settings.notifySound = it; if (it) testSound(context) }
                    SettingRow("Активность", "", act) { act = it; vm.settings.notifyActivity = it }
                }
                SettingsSection("Лента и интерфейс", Icons.Default.Palette) {
                    SettingRow("Компактная лента", "", compact) { compact = it; vm.settings.compactFeed = it }
                    SettingRow("Автомедиа", "", autoMedia) { autoMedia = it; vm.settings.autoMedia = it }
                    SettingRow("Скрывать просмотренные", "", hideRead) { hideRead = it; vm.settings.hideSeenPosts = it }
                }
                SettingsSection("Приватность", Icons.Default.Lock) {
                    // The trailing () calls the result of PrivacySettingsContent at once, inside
                    // this section.
                    PrivacySettingsContent(hideOnline, vm, scope, showFavorites)()
                }
                SettingsSection("Сервер", Icons.Default.Dns) {
                    Text(serverMode.toString(), color = FmbColors.muted, style = MaterialTheme.typography.bodySmall)
                    // A null active URL shows as an empty link, which still opens the server
                    // dialog.
                    SettingsLink(activeServer.orEmpty()) { showServer = true }
                }
                SettingsSection("Нижнее меню", Icons.Default.Menu) {
                    // Every catalog tab has a switch; the pinned set must stay at 2 to 5 tabs, as
                    // parseBottomTabs requires.
                    FMB_TAB_CATALOG.forEach { tab ->
                        val pinned = tab.route in enabledTabs
                        SettingRow(tab.label, "", pinned) {
                            // Removing a route drops it from the list, and adding one appends it
                            // at the end, so the pinned order follows the order the tabs were
                            // turned on. For example, with 2 routes pinned, turning one off gives
                            // a size of 1 and is rejected. With 5 pinned, turning another on gives
                            // 6 and is also rejected.
                            val next = if (pinned) enabledTabs - tab.route else enabledTabs + tab.route
                            // On rejection enabledTabs is left unchanged, so the switch stays
                            // where it was, because its checked value comes from that list.
                            if (next.size !in 2..5) { tabsError = "Закрепить можно от 2 до 5 пунктов"; return@SettingRow }
                            enabledTabs = next
                            tabsError = ""
                            onBottomTabsChanged(next)
                        }
                    }
                    if (tabsError.isNotBlank()) Text(tabsError, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
                }
                SettingsSection("Разделы", Icons.Default.Bolt) {
                    SettingsLink("Файлы", onOpenFiles)
                    SettingsLink("Поддержка", onOpenSupport)
                    SettingsLink("Minecraft", onOpenMinecraft)
                    SettingsLink("FMBPOTI", onOpenFmbpoti)
                }
                SettingsSection("Документы", Icons.Default.Settings) {
                    SettingsLink("Что нового", onOpenAbout)
                    SettingsLegalLinksContent(onOpenLegal)
                }
                Spacer(Modifier.height(8.dp))
                FmbButton("Выйти из аккаунта", onLogout, Modifier.fillMaxWidth(), danger = true)
                Spacer(Modifier.height(24.dp))
            }
        }
    }
    // user is a delegated property, so Kotlin cannot smart-cast it after the null check. The !!
    // relies on the check in the same condition.
    if (showPw && user != null) {
        ChangePasswordDialog(vm, userId = user!!.id, onDismiss = { showPw = false })
    }
    if (showServer) {
        ServerSettingsDialog(
            vm,
            { showServer = false },
            {
                // Reconnect and reload run in this screen's scope. If the screen leaves composition
                // first, the call is cancelled.
                scope.launch { refreshSettingsAfterServerChange(vm) }
            },
        )
    }
}

/**
 * runCatching swallows any exception from looking up or playing the ringtone. If getRingtone
 * returns null, nothing plays.
 */
internal fun testSound(context: Context) {
    runCatching {
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        RingtoneManager.getRingtone(context, uri)?.play()
    }
}

/**
 * Draws a full-width panel with a thin border. Its header row holds a tinted icon and the
 * upper-cased title, and the section content follows below it.
 */
@Composable
private fun SettingsSection(title: String, icon: ImageVector, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(FmbColors.panel).border(0.5.dp, FmbColors.border).padding(13.dp),
    ) {
        Row(Modifier.padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, Modifier.width(17.dp), tint = FmbColors.accent)
            Spacer(Modifier.width(8.dp))
            Text(title.uppercase(), color = FmbColors.text, fontFamily = spaceMonoFamily, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        }
        content()
    }
}

/**
 * The click area spans the whole row width and includes the vertical padding, not just the text.
 */
@Composable
internal fun SettingsLink(label: String, onClick: () -> Unit) {
    Text(
        label,
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 9.dp),
        color = FmbColors.accent,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * A controlled row: the switch always shows the checked value it is given, and onChange only
 * reports the requested value. The caller must update its own state, or reject the change, as the
 * bottom-menu section does. The subtitle line is drawn only when it is non-blank, and every caller
 * here passes "".
 */
@Composable
internal fun SettingRow(title: String, subtitle: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = FmbColors.text, style = MaterialTheme.typography.bodyMedium)
            if (subtitle.isNotBlank()) Text(subtitle, color = FmbColors.muted, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.width(8.dp))
        FmbSwitch(checked, onChange)
    }
}

/**
 * The dialog has two phases. While done is false it shows the three fields with Change and Cancel
 * buttons. Once a request succeeds, done becomes true and it shows a confirmation with a single
 * close button.
 */
@Composable
private fun ChangePasswordDialog(model: AppViewModel, userId: String, onDismiss: () -> Unit) {
    var oldPw by remember { mutableStateOf("") }
    var pw by remember { mutableStateOf("") }
    var pw2 by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf("") }
    var done by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Dismissing while a request is running removes the dialog, and the coroutine launched from
    // its rememberCoroutineScope is cancelled along with it.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (done) {
                TextButton(onClick = onDismiss) { Text("Готово") }
            } else TextButton(
                onClick = {
                    err = ""
                    if (oldPw.isBlank() && pw.isBlank()) { err = "Укажите текущий или новый пароль"; return@TextButton }
                    if (pw != pw2) { err = "Пароли не совпадают"; return@TextButton }
                    if (pw.length < 4) { err = "Минимум 4 символа"; return@TextButton }
                    busy = true
                    scope.launch {
                        val r = model.changePassword(userId, oldPw, pw)
                        busy = false
                        if (r.ok) {
                            done = true
                        } else {
                            // 401 and 503 get fixed texts, and code 0 is shown as a network error.
                            // Any other failure uses the server's message, or a generic text when
                            // that message is blank.
                            err = when (r.code) {
                                401 -> "Неверный текущий пароль"
                                503 -> "Сервер сейчас перезапускается. Попробуйте позже."
                                0 -> "Ошибка сети"
                                else -> r.message.ifBlank { "Не удалось сменить пароль" }
                            }
                        }
                    }
                },
                enabled = !busy,
            ) { Text(if (busy) "…" else "Сменить") }
        },
        dismissButton = {
            if (!done) TextButton(onClick = onDismiss) { Text("Отмена") }
        },
        title = { Text(if (done) "Пароль изменён" else "Смена пароля", color = FmbColors.text) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                if (done) {
                    Text("Новый пароль сохранён. Используйте его при следующем входе.", color = FmbColors.green)
                } else {
                    Text("Если пароль уже установлен, введите текущий.", color = FmbColors.muted, style = MaterialTheme.typography.bodySmall)
                    // Each edit clears err, so an old error disappears as soon as the user starts
                    // correcting the fields.
                    FmbTextField(oldPw, { oldPw = it; err = "" }, "Текущий пароль", password = true)
                    FmbTextField(pw, { pw = it; err = "" }, "Новый пароль", password = true)
                    FmbTextField(pw2, { pw2 = it; err = "" }, "Повтори новый пароль", password = true)
                    if (err.isNotBlank()) Text(err, color = FmbColors.red, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        containerColor = FmbColors.panel,
    )
}
