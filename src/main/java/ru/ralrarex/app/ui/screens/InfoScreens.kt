/*
 * Renders three informational screens, each on the shared fmb background with a page header above
 * its content: a fixed changelog, a game-server status page and a legal text page. The changelog
 * and legal screens build their content entirely from constants inside the composables. The status
 * screen is the only one that reaches the AppViewModel. It fetches once through loadMinecraft and
 * uses three pieces of local Compose state to choose between a loading, error, empty or detail
 * view.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Gamepad
import androidx.compose.material.icons.rounded.People
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MinecraftStatus
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbError
import ru.ralrarex.app.ui.components.FmbLoading
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * One changelog card. All four fields are display strings shown verbatim, so the date is never
 * parsed or sorted. Each bullet becomes its own line, and an empty bullets list leaves only the
 * date, title and version label in the card.
 */
private data class UpdateEntry(
    val date: String,
    val versionLabel: String,
    val title: String,
    val bullets: List<String>,
)

/**
 * Shows the hardcoded release history as a scrolling list of cards, one per UpdateEntry.
 */
@Composable
fun UpdatesScreen(onBack: () -> Unit) {
    /**
     * remember without keys builds the list once while the screen stays in composition, so
     * recompositions reuse it. List order is display order, so a newer release must be added at
     * the front to appear on top.
     */
    val entries = remember {
        listOf(
            UpdateEntry(
                date = "10.11.2026",
                versionLabel = "android 2.1.0",
                title = "Работа в локальной сети",
                bullets = listOf(
                    "Новый раздел «Сервер»: публичный адрес, адрес в локальной сети или автовыбор.",
                    "Если сервер установлен на домашнем Wi-Fi, приложение подключается напрямую по локальному адресу.",
                    "Автопоиск сервера в сети и автопереключение между локальным и публичным адресом.",
                    "Картинки, видео и файлы загружаются с того же сервера, что и данные.",
                ),
            ),
            UpdateEntry(
                date = "09.11.2026",
                versionLabel = "android 2.0.0",
                title = "Нативное приложение fmb",
                bullets = listOf(
                    "Новая авторизация по токену X-FMB-Token и несколько активных устройств.",
                    "Интерфейс как на сайте: шапка, нижнее меню, бургер-меню, гостевой режим.",
                    "Сообщения: группы, «Избранное», ответы, реакции, голосовые, фото и видео.",
                    "Лента, посты, комментарии, лайки, репосты и создание постов.",
                    "Сообщества, профиль, настройки, магазин, файлы, поиск и поддержка.",
                ),
            ),
            UpdateEntry(
                date = "02.11.2026",
                versionLabel = "пятая волна",
                title = "Репосты, навигация и интерфейс",
                bullets = listOf(
                    "Репосты постов и список репостнувших.",
                    "Рекомендации на основе интересов.",
                    "Отдельная страница навигации на телефоне.",
                    "Полноэкранный просмотр фото и улучшенные сообщения.",
                ),
            ),
            UpdateEntry(
                date = "26.10.2026",
                versionLabel = "четвёртая волна",
                title = "Скорость и стабильность",
                bullets = listOf(
                    "Оптимизация сохранения состояния.",
                    "Кэширование и офлайн-режим.",
                    "Исправления сообщений и файлов.",
                ),
            ),
        )
    }

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            // The header sits outside the LazyColumn, so it stays fixed while only the cards
            // scroll.
            FmbPageHeader(
                eyebrow = "ОБНОВЛЕНИЯ",
                title = "Что нового в fmb — сайт и Android-приложение.",
            )
            // The padding is 16dp left and right, 0 on top and 20dp at the bottom, which keeps the
            // last card off the screen edge. spacedBy puts 10dp only between cards, not before the
            // first one.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp, 0.dp, 16.dp, 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Items have no key, so each card is identified by its position. That is enough
                // for a list that never changes at runtime. Inside a card the order is date in
                // red, title, version label, then the bullets, each prefixed with "• " and spaced
                // 4dp apart.
                items(entries) { entry ->
                    FmbCard(content = {
                        Text(entry.date, color = FmbColors.red, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                        Text(entry.title, color = FmbColors.text, fontWeight = FontWeight.Black, fontSize = 16.sp, modifier = Modifier.padding(top = 4.dp))
                        Text(entry.versionLabel, color = FmbColors.text, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
                        entry.bullets.forEach { bullet ->
                            Text(
                                "• $bullet",
                                color = FmbColors.muted,
                                fontSize = 13.sp,
                                lineHeight = 19.sp,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                    })
                }
            }
        }
    }
}

/**
 * The opt-in is required by the FlowRow used for the player names further down.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MinecraftScreen(vm: AppViewModel, onBack: () -> Unit) {
    // Three independent pieces of state drive the view. status stays null until a successful load,
    // loading starts true so the first frame shows the spinner, and an empty error string means no
    // error.
    var status by remember { mutableStateOf<MinecraftStatus?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }

    // With Unit as the key, the effect runs once when the screen enters composition. It is
    // cancelled when the screen leaves and runs again only if the screen is composed anew, so
    // there is no periodic refresh.
    LaunchedEffect(Unit) {
        loading = true
        // On success the status is stored and any earlier error is cleared. On failure the
        // previous status is kept, and the error text is the exception message, or "Ошибка" when
        // the message is null, so a failure never produces a blank error that the branch below
        // would skip.
        vm.loadMinecraft().onSuccess { status = it; error = "" }.onFailure { error = it.message ?: "Ошибка" }
        // loading is reset after either outcome, which lets the when below move past the spinner.
        loading = false
    }

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            FmbPageHeader(
                eyebrow = "MINECRAFT",
                title = "Статус сервера, игроки и версия.",
            )
            // Branch order matters. loading wins over everything, and an error wins over a missing
            // status. For example, a failed first load leaves status null but error non-blank, so
            // FmbError is shown rather than the empty placeholder.
            when {
                loading -> FmbLoading()
                error.isNotBlank() -> FmbError(error)
                status == null -> FmbEmpty("Статус недоступен")
                else -> Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // status cannot be null here because the branch above already handled that
                    // case. Copying it into s gives a smart-castable, stable value, which a
                    // delegated var does not provide, for the rest of the block.
                    val s = status!!
                    // The online flag selects both the label and its colour: green "ОНЛАЙН" or red
                    // "ОФФЛАЙН".
                    FmbCard(content = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Rounded.Gamepad, contentDescription = null, tint = FmbColors.gold)
                            Text(
                                if (s.online) "ОНЛАЙН" else "ОФФЛАЙН",
                                color = if (s.online) FmbColors.green else FmbColors.red,
                                fontWeight = FontWeight.Black,
                                fontSize = 15.sp,
                                modifier = Modifier.padding(start = 8.dp),
                            )
                        }
                        Row(Modifier.padding(top = 12.dp)) {
                            // Each row has two columns of weight 1, so they split the card width
                            // in half, with a small dim label above a bold value. The same pattern
                            // repeats for the remaining five stats.
                            Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
                                Text("Игроки", color = FmbColors.dim, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                // Shows current over maximum players, for example 3 online of 20
                                // gives "3 / 20".
                                Text("${s.players.online} / ${s.players.max}", color = FmbColors.text, fontWeight = FontWeight.Black, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
                            }
                            Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
                                Text("Пинг", color = FmbColors.dim, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                // The ping value is interpolated as-is with a "мс" suffix and no
                                // rounding or formatting.
                                Text("${s.ping} мс", color = FmbColors.text, fontWeight = FontWeight.Black, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
                            }
                        }
                        Row(Modifier.padding(top = 8.dp)) {
                            Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
                                Text("Игра", color = FmbColors.dim, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                Text(s.gameName, color = FmbColors.text, fontWeight = FontWeight.Black, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
                            }
                            Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
                                Text("Ядро", color = FmbColors.dim, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                Text(s.core, color = FmbColors.text, fontWeight = FontWeight.Black, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
                            }
                        }
                        Row(Modifier.padding(top = 8.dp)) {
                            Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
                                Text("Версия", color = FmbColors.dim, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                Text(s.version, color = FmbColors.text, fontWeight = FontWeight.Black, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
                            }
                            Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
                                Text("Майнеры", color = FmbColors.dim, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                // tpsMiners comes from the players object and is turned into text
                                // by string interpolation.
                                Text("${s.players.tpsMiners}", color = FmbColors.text, fontWeight = FontWeight.Black, fontSize = 14.sp, modifier = Modifier.padding(top = 2.dp))
                            }
                        }
                    })
                    // The second card lists who is connected, using the same s snapshot as the
                    // stats card.
                    FmbCard(content = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Rounded.People, contentDescription = null, tint = FmbColors.blue, modifier = Modifier.size(18.dp))
                            Text("Игроки онлайн", color = FmbColors.blue, fontWeight = FontWeight.Bold, fontSize = 15.sp, modifier = Modifier.padding(start = 8.dp))
                        }
                        if (s.onlinePlayers.isEmpty()) {
                            Text("На сервере никого нет", color = FmbColors.muted, modifier = Modifier.padding(top = 10.dp))
                        } else {
                            // FlowRow wraps names onto new lines with at most four per row, so
                            // nine players fill rows of 4, 4 and 1. Each cell is a fixed 70dp
                            // wide, and a long name is cut to one line with an ellipsis.
                            FlowRow(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), maxItemsInEachRow = 4) {
                                s.onlinePlayers.forEach { player ->
                                    Column(Modifier.width(70.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                        Text(player.name, color = FmbColors.text, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }
    }
}

/**
 * Shows either the privacy policy or the user agreement, chosen by a string. Only the exact
 * lowercase value "privacy" selects the policy. Any other value, including an empty string or
 * "Privacy", shows the agreement.
 */
@Composable
fun LegalScreen(type: String, onBack: () -> Unit) {
    val isPrivacy = type == "privacy"
    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            // The eyebrow follows the selected document, while the header title stays the same for
            // both.
            FmbPageHeader(
                eyebrow = if (isPrivacy) "КОНФИДЕНЦИАЛЬНОСТЬ" else "СОГЛАШЕНИЕ",
                title = "Документы сервиса fmb.",
            )
            // The body scrolls vertically, with 16dp horizontal padding and none at top or bottom,
            // and items spaced 10dp apart.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp, 0.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The document heading uses the theme's headlineMedium style, unlike the fixed sp
                // sizes used on the other two screens.
                Text(
                    if (isPrivacy) "Политика конфиденциальности" else "Пользовательское соглашение",
                    color = FmbColors.text, style = MaterialTheme.typography.headlineMedium,
                )
                // The full body text of the selected document is one hardcoded paragraph, shown in
                // the muted colour with bodyLarge.
                Text(
                    if (isPrivacy) {
                        "fmb собирает минимально необходимые данные: логин, пароль в хешированном виде, аватар, посты, сообщения и файлы, которые вы публикуете. Данные хранятся на сервере portal.example и используются только для работы сервиса. Мы не продаём данные третьим лицам. Вы можете запросить удаление аккаунта через поддержку. Cookies и локальное хранилище используются для входа и настроек."
                    } else {
                        "Используя fmb, вы соглашаетесь не публиковать запрещённый законом контент, не оскорблять других пользователей, не распространять вредоносные материалы и не пытаться взломать сервис. Запрещённый контент удаляется автоматически и модерацией. Администрация может ограничить доступ при нарушении правил. Сервис предоставляется «как есть»; пользователь несёт ответственность за свои публикации."
                    },
                    color = FmbColors.muted, style = MaterialTheme.typography.bodyLarge,
                )
                // A small dimmed footer line is shown under either document.
                Text(
                    "Полная версия документа доступна на сайте portal.example.",
                    color = FmbColors.dim, style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
