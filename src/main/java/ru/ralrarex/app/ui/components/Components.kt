/*
 * Shared Compose building blocks for the app's screens, plus the plain helper functions they rely
 * on for URLs and for display text. The composables read fixed colors from FmbColors and never
 * keep state of their own; the one exception is FmbConnectionBanner, which keeps a visibility flag
 * and the last non-online state across recompositions. FmbAvatar calls isImageAvatar to decide
 * between an image and text, and calls resolveUrl to load that image. FmbPanel, GlassCard and
 * FmbTab only delegate to FmbCard and FmbChip. The date helpers and presenceText turn
 * epoch-millisecond timestamps into short Russian labels.
 */
package ru.ralrarex.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import ru.ralrarex.app.R
import ru.ralrarex.app.data.ConnState
import ru.ralrarex.app.data.ServerUrl
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.ui.theme.spaceMonoFamily

/** Относительные пути дополняются адресом текущего сервера, абсолютные переписываются через ServerUrl. */
fun resolveUrl(url: String?): String {
    // Null and whitespace-only input both end up as an empty string here, so callers get "" back
    // instead of a malformed URL.
    val s = (url ?: "").trim()
    if (s.isBlank()) return ""
    // A blank ServerUrl.current falls back to a fixed base, so a relative path still produces a
    // full URL.
    val base = ServerUrl.current.ifBlank { "https://server.example/" }
    return if (s.startsWith("/")) base.trimEnd('/') + s else ServerUrl.rewriteAbsolute(s)
}

/**
 * Null is treated as "" and returns false. A value that is not a data URI, a rooted path or an
 * http(s) URL is treated by FmbAvatar as text to print.
 */
fun isImageAvatar(value: String?): Boolean {
    val v = value ?: ""
    return v.startsWith("data:image") || v.startsWith("/") || v.startsWith("http://") || v.startsWith("https://")
}

@Composable
fun FmbBackground(content: @Composable () -> Unit) {
    // Content comes after the Canvas inside the Box, so it is drawn on top of the grid.
    Box(Modifier.fillMaxSize().background(FmbColors.bg)) {
        Canvas(Modifier.fillMaxSize()) {
            // The step and the 1f stroke are in canvas pixels, not dp, so the cell size in dp
            // changes with screen density.
            val step = 54f
            var x = 0f
            // Vertical lines are drawn at x = 0, 54, 108… for as long as x is below the width. For
            // example, a 200px-wide canvas gets 4 lines.
            while (x < size.width) {
                drawLine(FmbColors.borderStrong.copy(alpha = .20f), Offset(x, 0f), Offset(x, size.height), 1f)
                x += step
            }
            var y = 0f
            while (y < size.height) {
                // Horizontal lines use a lower alpha than vertical ones, so the two directions
                // look slightly different in weight.
                drawLine(FmbColors.borderStrong.copy(alpha = .14f), Offset(0f, y), Offset(size.width, y), 1f)
                y += step
            }
        }
        content()
    }
}

@Composable
fun FmbTopBar(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().background(FmbColors.panel).border(1.dp, FmbColors.border).height(52.dp).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When there is no back handler, the split-color "f"/"mb" wordmark takes the place of the
        // back icon.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                androidx.compose.material3.Icon(
                    painterResource(R.drawable.ic_back), contentDescription = "Назад",
                    tint = FmbColors.text, modifier = Modifier.size(24.dp)
                )
            }
        } else {
            Text("f", color = FmbColors.accent, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text("mb", color = FmbColors.text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(14.dp))
        }
        // weight(1f) makes the title take all the space left over, which pushes actions to the end
        // of the row; long titles are cut to one line with an ellipsis.
        Text(title.uppercase(), modifier = Modifier.weight(1f), color = FmbColors.text, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        actions()
    }
}

@Composable
fun FmbButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, outlined: Boolean = false, enabled: Boolean = true, icon: ImageVector? = null, small: Boolean = false, secondary: Boolean = false, outline: Boolean = false, danger: Boolean = false) {
    // The label is built once here and shared by both button variants, so the icon spacing and the
    // upper-casing stay the same in each.
    val content: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
            if (icon != null) { androidx.compose.material3.Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(6.dp)) }
            Text(text.uppercase(), style = if (small) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelLarge)
        }
    }
    // secondary and outline are the outlined look; small narrows the padding and the label; danger fills red.
    val padding = if (small) PaddingValues(horizontal = 10.dp, vertical = 4.dp) else ButtonDefaults.ContentPadding
    // Any of the three outline flags picks this branch, where danger has no effect because only
    // the filled button reads it.
    if (outlined || secondary || outline) OutlinedButton(onClick, modifier, enabled = enabled, shape = RoundedCornerShape(0.dp), colors = ButtonDefaults.outlinedButtonColors(contentColor = FmbColors.text), border = androidx.compose.foundation.BorderStroke(1.dp, FmbColors.borderStrong), contentPadding = padding, content = { content() })
    else Button(onClick, modifier, enabled = enabled, shape = RoundedCornerShape(0.dp), colors = ButtonDefaults.buttonColors(containerColor = if (danger) FmbColors.red else FmbColors.accent, contentColor = Color(0xFF08080C), disabledContainerColor = FmbColors.border, disabledContentColor = FmbColors.muted), contentPadding = padding, content = { content() })
}

/** Вид FunButton: Primary — как FmbButton, Ghost — прозрачная кнопка без рамки. */
enum class FunVariant { Primary, Ghost }

/** Кнопка FmbButton с произвольным содержимым вместо текста. */
@Composable
fun FunButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, variant: FunVariant = FunVariant.Primary, content: @Composable RowScope.() -> Unit) {
    // Ghost uses TextButton's default colors and has no border. Primary uses the same filled
    // colors as FmbButton, but with no danger option and no small padding.
    if (variant == FunVariant.Ghost) TextButton(onClick, modifier, enabled = enabled, shape = RoundedCornerShape(0.dp), content = content)
    else Button(onClick, modifier, enabled = enabled, shape = RoundedCornerShape(0.dp), colors = ButtonDefaults.buttonColors(containerColor = FmbColors.accent, contentColor = Color(0xFF08080C), disabledContainerColor = FmbColors.border, disabledContentColor = FmbColors.muted), content = content)
}

@Composable
fun FmbTextField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier, singleLine: Boolean = true, password: Boolean = false, minLines: Int = 1, keyboardType: KeyboardType = KeyboardType.Text) {
    // fillMaxWidth is chained after the caller's modifier, so the field always fills the width it
    // is given. When password is true, the characters are masked on screen only; onValueChange
    // still gets the real text.
    OutlinedTextField(
        value = value, onValueChange = onValueChange,
        label = { Text(label.uppercase(), style = MaterialTheme.typography.labelSmall) },
        modifier = modifier.fillMaxWidth(), singleLine = singleLine, minLines = minLines,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType), shape = RoundedCornerShape(0.dp),
        textStyle = MaterialTheme.typography.bodyLarge,
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = FmbColors.text, unfocusedTextColor = FmbColors.text, focusedContainerColor = FmbColors.panel2, unfocusedContainerColor = FmbColors.panel2, focusedBorderColor = FmbColors.accent, unfocusedBorderColor = FmbColors.borderStrong, focusedLabelColor = FmbColors.accent, unfocusedLabelColor = FmbColors.muted, cursorColor = FmbColors.accent)
    )
}

@Composable
fun FmbCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Padding is applied after the border, so content sits 14dp inside the 0.5dp outline.
    Column(modifier.fillMaxWidth().background(FmbColors.panel).border(0.5.dp, FmbColors.border).padding(14.dp), content = content)
}

/** Панель — та же карточка FmbCard. */
@Composable
fun FmbPanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = FmbCard(modifier, content)

/** Карточка-подложка — та же FmbCard. */
@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) = FmbCard(modifier, content)

@Composable
fun FmbPageHeader(kicker: String? = null, title: String, accent: String? = null, subtitle: String? = null, modifier: Modifier = Modifier, eyebrow: String? = null) {
    // eyebrow is another name for kicker.
    val kicker = kicker ?: eyebrow
    // Each optional part (kicker, accent, subtitle) is skipped when it is null or blank, so a
    // header with only a title is just the "//" row.
    Column(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 16.dp)) {
        if (!kicker.isNullOrBlank()) Text(kicker, color = FmbColors.accent, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(bottom = 4.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Text("//", color = FmbColors.muted, style = MaterialTheme.typography.headlineLarge, modifier = Modifier.padding(end = 8.dp))
            Text(title, color = FmbColors.text, style = MaterialTheme.typography.headlineLarge)
            if (!accent.isNullOrBlank()) { Spacer(Modifier.width(7.dp)); Text(accent, color = FmbColors.accent, style = MaterialTheme.typography.headlineLarge) }
        }
        if (!subtitle.isNullOrBlank()) Text(subtitle, color = FmbColors.muted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 6.dp))
    }
}

@Composable
fun FmbSectionHeader(title: String, accent: Boolean = false, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(horizontal = 2.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The accent flag colors both the small left bar and the title. Without it, both are
        // muted.
        Box(Modifier.width(3.dp).height(14.dp).background(if (accent) FmbColors.accent else FmbColors.borderStrong))
        Spacer(Modifier.width(8.dp))
        Text(title.uppercase(), color = if (accent) FmbColors.text else FmbColors.muted, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
fun FmbChip(text: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded chip responds to taps, not only the
    // text.
    Text(text.uppercase(), modifier = modifier.background(if (selected) FmbColors.accent else Color.Transparent).border(.5.dp, if (selected) FmbColors.accent else FmbColors.borderStrong).clickable(onClick = onClick).padding(horizontal = 11.dp, vertical = 8.dp), color = if (selected) Color(0xFF08080C) else FmbColors.muted, style = MaterialTheme.typography.labelSmall)
}

/** Вкладка — FmbChip; необязательная метка tag идёт после подписи через «·». */
@Composable
fun FmbTab(label: String, active: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, tag: String? = null) =
    FmbChip(if (tag.isNullOrBlank()) label else "$label · $tag", active, modifier, onClick)

@Composable fun FmbDivider(modifier: Modifier = Modifier) { Box(modifier.fillMaxWidth().height(.5.dp).background(FmbColors.border)) }

@Composable
fun FmbBadge(text: String, accent: Boolean = false) {
    // Unlike FmbChip, the badge has no fill and is not clickable. accent changes only the border
    // and text color.
    Text(text.uppercase(), modifier = Modifier.border(1.dp, if (accent) FmbColors.accent else FmbColors.borderStrong).padding(horizontal = 7.dp, vertical = 3.dp), color = if (accent) FmbColors.accent else FmbColors.muted, style = MaterialTheme.typography.labelSmall)
}

@Composable
fun FmbAvatar(user: User? = null, name: String = "", size: Int = 40) {
    // The label falls back in this order: a non-blank username, then a non-blank name, then "?".
    // It is used for the initials and as the image description.
    val label = user?.username?.ifBlank { null } ?: name.ifBlank { "?" }
    val av = user?.avatar ?: ""
    // Two or more words give their first letters, so "Ivan Petrov" becomes "IP". One word gives
    // its first two characters, so "alex" becomes "AL".
    val initials = label.trim().split(" ").filter { it.isNotBlank() }.let { if (it.size >= 2) (it[0].take(1) + it[1].take(1)).uppercase() else label.trim().take(2).uppercase() }
    // A missing color uses "#ffffff". An unparseable string makes parseColor throw, which
    // runCatching turns into plain white.
    val border = runCatching { Color(android.graphics.Color.parseColor(user?.avatarBorderColor ?: "#ffffff")) }.getOrDefault(Color.White)
    Box(Modifier.size(size.dp).background(FmbColors.accent).clip(RoundedCornerShape(0.dp)), contentAlignment = Alignment.Center) {
        // Image avatars are resolved against the server. Any other non-blank avatar value is shown
        // as its first two characters, upper-cased, in place of the initials.
        if (isImageAvatar(av)) AsyncImage(model = resolveUrl(av), contentDescription = label, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        else { val text = if (av.isNotBlank()) av.take(2).uppercase() else initials; Text(text, color = Color(0xFF08080C), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall) }
        // The border is a separate overlay box drawn last, so it stays on top of the image or the
        // text.
        Box(Modifier.matchParentSize().border(2.dp, border))
    }
}

/**
 * Shows a centered spinner with a caption; the caption defaults to a Russian "loading" text.
 */
@Composable fun FmbLoading(text: String = "Загрузка…") { Box(Modifier.fillMaxWidth().padding(28.dp), contentAlignment = Alignment.Center) { Column(horizontalAlignment = Alignment.CenterHorizontally) { CircularProgressIndicator(Modifier.size(32.dp), color = FmbColors.accent, strokeWidth = 2.dp); Spacer(Modifier.height(12.dp)); Text(text, color = FmbColors.muted, style = MaterialTheme.typography.bodyMedium) } } }

@Composable
fun FmbError(text: String, onRetry: (() -> Unit)? = null) { Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text("Ошибка", color = FmbColors.red, style = MaterialTheme.typography.titleMedium); Spacer(Modifier.height(6.dp)); Text(text, color = FmbColors.muted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center); if (onRetry != null) { Spacer(Modifier.height(12.dp)); FmbButton("Повторить", onRetry, outlined = true) } } }

@Composable
fun FmbEmpty(text: String, actionText: String? = null, onAction: (() -> Unit)? = null) { Column(Modifier.fillMaxWidth().padding(26.dp), horizontalAlignment = Alignment.CenterHorizontally) { Text(text, color = FmbColors.muted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center); if (actionText != null && onAction != null) { Spacer(Modifier.height(12.dp)); FmbButton(actionText, onAction, outlined = true) } } }

@Composable fun FmbTextButton(text: String, onClick: () -> Unit) { TextButton(onClick = onClick) { Text(text, color = FmbColors.accent, style = MaterialTheme.typography.labelMedium) } }

/**
 * Non-positive timestamps give "". Future times and times under one minute old give "только что".
 * For example, 90 minutes gives min=90 and hours=1, so "1 ч назад". 45 days gives days=45, which
 * is past the 30-day limit, so the full dd.MM.yyyy date is printed.
 */
fun timeAgo(timestamp: Long): String { if (timestamp <= 0) return ""; val diff = System.currentTimeMillis() - timestamp; if (diff < 0) return "только что"; val min = diff / 60000; if (min < 1) return "только что"; if (min < 60) return "$min мин назад"; val hours = min / 60; if (hours < 24) return "$hours ч назад"; val days = hours / 24; if (days < 30) return "$days дн назад"; return SimpleDateFormat("dd.MM.yyyy", Locale("ru")).format(Date(timestamp)) }
/**
 * Like the formatters below, this returns "" for non-positive timestamps and formats in the
 * device's default time zone, because SimpleDateFormat uses that zone unless another is set.
 */
fun formatTime(timestamp: Long): String = if (timestamp <= 0) "" else SimpleDateFormat("HH:mm", Locale("ru")).format(Date(timestamp))
fun formatDateTime(timestamp: Long): String = if (timestamp <= 0) "" else SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("ru")).format(Date(timestamp))
fun formatPostDate(timestamp: Long): String = if (timestamp <= 0) "" else SimpleDateFormat("dd.MM, HH:mm", Locale("ru")).format(Date(timestamp))
fun formatDate(timestamp: Long): String = if (timestamp <= 0) "" else SimpleDateFormat("dd.MM.yyyy", Locale("ru")).format(Date(timestamp))
/**
 * Text is trimmed before it is measured. A 300-character post keeps its first 260 characters,
 * drops any trailing spaces and gets "…" added, so the result can be up to limit+1 characters
 * long.
 */
fun postPreview(text: String, limit: Int = 260): String { val clean = text.trim(); return if (clean.length > limit) clean.take(limit).trimEnd() + "…" else clean }
/**
 * The order of checks matters. The viewer's own profile is always "онлайн", even when hidden.
 * Users who hide their status show "был(а) недавно". Otherwise, a lastSeen within 3 minutes
 * (180000 ms) counts as online. For example, 2 minutes ago gives "онлайн", and 10 minutes ago
 * gives "был(а) 10 мин назад".
 */
fun presenceText(user: User?, meId: String?): String { if (user == null) return "не в сети"; if (meId != null && user.id == meId) return "онлайн"; if (user.hideOnline && user.id != meId) return "был(а) недавно"; if (user.lastSeen <= 0) return "не в сети"; val onlineWindow = 3 * 60 * 1000L; return if (System.currentTimeMillis() - user.lastSeen < onlineWindow) "онлайн" else "был(а) " + timeAgo(user.lastSeen) }


/**
 * Квадратный переключатель: при checked ползунок акцентный и прижат вправо,
 * иначе приглушённый и прижат влево.
 */
@Composable
fun FmbSwitch(checked: Boolean, onChange: (Boolean) -> Unit) {
    // The switch is stateless: it only reports !checked through onChange, so the caller must store
    // that value and pass it back. The clickable comes before the padding, so the whole 46×26dp
    // box responds to taps.
    Row(
        modifier = Modifier
            .width(46.dp)
            .height(26.dp)
            .background(if (checked) FmbColors.accentSoft else FmbColors.panel2)
            .border(1.dp, if (checked) FmbColors.accent else FmbColors.borderStrong)
            .clickable { onChange(!checked) }
            .padding(3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (checked) Arrangement.End else Arrangement.Start
    ) {
        // The thumb does not move by offset. Its side comes from the Row's End or Start
        // arrangement.
        Box(Modifier.size(18.dp).background(if (checked) FmbColors.accent else FmbColors.dim))
    }
}

/** Кликабельная строка на всю ширину. */
@Composable
fun ClickableRow(onClick: () -> Unit, content: @Composable () -> Unit) {
    // The click area covers the full width, even when the content is narrower.
    Box(Modifier.fillMaxWidth().clickable(onClick = onClick)) { content() }
}

/**
 * Тонкий баннер статуса соединения; нажатие вызывает onRetry.
 * Прочие состояния показываются с задержкой 400 мс, в ONLINE баннер скрывается через 700 мс.
 */
@Composable
fun FmbConnectionBanner(state: ConnState, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // visible and shown are remembered across recompositions. shown holds the last non-online
    // state, so the banner can keep its text while it waits to hide.
    var visible by remember { mutableStateOf(false) }
    var shown by remember { mutableStateOf(state) }
    // Keying on state cancels the running coroutine whenever the state changes. If the state
    // leaves ONLINE before the 700 ms hide delay ends, the banner stays up; if it returns to
    // ONLINE before the 400 ms show delay ends, the banner never appears.
    LaunchedEffect(state) {
        if (state == ConnState.ONLINE) {
            // после восстановления скрыть с задержкой
            delay(700); visible = false; return@LaunchedEffect
        }
        // shown is updated even when the banner is already visible, so a switch between non-online
        // states changes the label at once.
        shown = state
        // An already visible banner skips the show delay, since there is nothing to debounce.
        if (visible) return@LaunchedEffect
        delay(400) // дебаунс: короткие обрывы не показывают плашку
        if (state != ConnState.ONLINE) visible = true
    }
    // Returning early here emits nothing, so the hidden banner takes no space in the layout.
    if (!visible) return
    // Only OFFLINE gets the red style and the retry text. Every other non-online state shows the
    // yellow spinner and "Подключение…".
    val offline = shown == ConnState.OFFLINE
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (offline) Color(0xFF3A1416) else Color(0xFF2A2410))
            .clickable { onRetry() }
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!offline) {
            CircularProgressIndicator(Modifier.size(11.dp), color = Color(0xFFE0B341), strokeWidth = 1.4.dp)
            Spacer(Modifier.width(8.dp))
        }
        Text(
            if (offline) "Сервер недоступен · нажми, чтобы повторить"
            else "Подключение…",
            color = if (offline) Color(0xFFFF9B9B) else Color(0xFFE0B341),
            fontSize = 10.sp, fontFamily = spaceMonoFamily, letterSpacing = 0.3.sp, maxLines = 1
        )
    }
}
