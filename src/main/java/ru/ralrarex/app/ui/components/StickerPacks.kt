/*
 * Groups stickers into packs and draws the Compose screens for browsing, picking and editing them,
 * and turns picked photos into square sticker bitmaps. collectStickerPacks merges the current
 * user's stickers with stickers seen in messages into packs keyed by pack id or by a "legacy:"
 * name key. packForSticker uses the same key rule to find a message's pack, or builds a
 * one-sticker pack when none matches. StickerGrid, StickerThumb and StickerPackRow draw
 * thumbnails: data:image URIs are decoded on the IO dispatcher and other urls load through Coil's
 * AsyncImage. StickerPackEditorDialog keeps the edited name and sticker list in local state,
 * appends photos after isPhotoLike, loadSquareBitmap and bitmapToDataUrl have run, and treats the
 * first list entry as the pack cover that StickerPackRow shows.
 */
package ru.ralrarex.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.ralrarex.app.data.FullState
import ru.ralrarex.app.data.Message
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.ui.theme.FmbColors
import ru.ralrarex.app.util.MediaUtils

/**
 * A non-blank packId is the key as it stands. Otherwise the key is "legacy:" plus the non-blank
 * name, or "stickers". For example, packId null and name "cats" gives "legacy:cats", and packId "
 * " with name "" gives "legacy:stickers".
 */
private fun stickerPackKey(sticker: Sticker): String =
    sticker.packId?.takeIf { it.isNotBlank() }
        ?: "legacy:${sticker.name?.takeIf { it.isNotBlank() } ?: "stickers"}"

fun collectStickerPacks(state: FullState?, meId: String?, messages: List<Message>): List<StickerPack> {
    // A LinkedHashMap keeps buckets in first-seen order. The final sortedBy is stable, so packs
    // with equal names keep that order, with my stickers' packs ahead of those first seen in
    // messages.
    val grouped = LinkedHashMap<String, MutableList<Sticker>>()

    // Skips blank urls and removes duplicates by url only within one bucket. A url that appears
    // under two pack keys stays in both. The first copy wins, so my own sticker beats a later
    // message copy with the same url.
    fun add(sticker: Sticker) {
        if (sticker.url.isBlank()) return
        val key = stickerPackKey(sticker)
        val bucket = grouped.getOrPut(key) { mutableListOf() }
        if (bucket.none { it.url == sticker.url }) bucket += sticker
    }

    // Stays empty when meId is null or matches no user, so the packs then come from messages
    // alone.
    val meStickers = state?.users.orEmpty().firstOrNull { it.id == meId }?.stickers.orEmpty()
    // A missing authorName falls back to my username, then to an empty string, so these stickers
    // always carry a non-null author.
    meStickers.forEach { sticker ->
        add(sticker.copy(authorName = sticker.authorName ?: state?.users.orEmpty().firstOrNull { it.id == meId }?.username ?: ""))
    }

    // Each message sticker gets a synthetic id "msg-<message id>" and a null packName. Its pack's
    // display name must therefore come from one of my stickers in the same bucket, or from the
    // key.
    messages.forEach { m ->
        val url = m.stickerUrl.orEmpty()
        // Messages without a sticker url add nothing.
        if (url.isBlank()) return@forEach
        add(Sticker(
            id = "msg-${m.id}",
            name = m.stickerName.orEmpty(),
            url = url,
            packId = m.stickerPackId,
            packName = null,
            authorId = m.fromUserId,
            authorName = state?.user(m.fromUserId)?.username.orEmpty()
        ))
    }

    // Uses the first non-blank packName in the bucket. Failing that, legacy keys read
    // "Сохранённые" and other keys show the raw packId. For example, a bucket keyed "p1" that
    // holds only message stickers is named "p1".
    return grouped.map { (key, stickers) ->
        val packName = stickers.mapNotNull { it.packName?.ifBlank { null } }.firstOrNull()
            ?: if (key.startsWith("legacy:")) "Сохранённые" else key
        // The pack's authorName is the first sticker's authorName, which is my username when one
        // of my stickers landed first.
        StickerPack(
            id = key,
            name = packName,
            stickers = stickers,
            authorName = stickers.firstOrNull()?.authorName.orEmpty()
        )
    }.sortedBy { it.name.lowercase() }
}

/**
 * Rebuilds the key with the same rule as stickerPackKey. The two must stay identical, or a lookup
 * will miss packs that collectStickerPacks did build.
 */
fun packForSticker(packs: List<StickerPack>, message: Message): StickerPack {
    val packId = message.stickerPackId?.takeIf { it.isNotBlank() }
        ?: "legacy:${message.stickerName?.takeIf { it.isNotBlank() } ?: "stickers"}"
    // Returns the existing pack whole, so the dialog shows every sticker grouped under that key,
    // not only this message's sticker.
    val existing = packs.firstOrNull { it.id == packId }
    if (existing != null) return existing
    // No match: builds a throwaway pack holding just this message's sticker, named after
    // stickerName or "Стикер". Author fields are left at the Sticker and StickerPack defaults.
    val name = message.stickerName?.takeIf { it.isNotBlank() } ?: "Стикер"
    return StickerPack(
        id = packId,
        name = name,
        stickers = listOf(
            Sticker(
                id = "msg-${message.id}",
                name = message.stickerName.orEmpty(),
                url = message.stickerUrl.orEmpty(),
                packId = message.stickerPackId
            )
        )
    )
}

@Composable
fun StickerGrid(
    stickers: List<Sticker>,
    modifier: Modifier = Modifier,
    onPick: (Sticker) -> Unit
) {
    // The whole column scrolls, so callers bound its height (StickerPackDialog caps it at 300dp);
    // otherwise it takes all the space it is offered.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Four 62dp cells per row with 6dp gaps. For example, 9 stickers give rows of 4, 4 and 1,
        // and the last row is left-aligned.
        stickers.chunked(4).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEach { sticker ->
                    StickerThumb(
                        sticker = sticker,
                        modifier = Modifier
                            .size(62.dp)
                            .background(FmbColors.panel2)
                            .clickable { onPick(sticker) }
                            .padding(2.dp)
                    )
                }
            }
        }
    }
}

@Composable
fun StickerThumb(sticker: Sticker, modifier: Modifier = Modifier) {
    // Trims the url so that surrounding whitespace neither breaks the data-URI prefix test nor
    // reaches the loaders.
    val stickerUrl = sticker.url.trim()
    // The prefix test ignores case, so "DATA:IMAGE/png…" also takes the local decode path.
    if (stickerUrl.startsWith("data:image/", ignoreCase = true)) {
        // Keyed on stickerUrl, so decoding restarts when the url changes. The value stays null
        // until decoding finishes, and also stays null if decodeDataUri returns null.
        val bitmap by produceState<ImageBitmap?>(null, stickerUrl) {
            value = withContext(Dispatchers.IO) { decodeDataUri(stickerUrl) }
        }
        // Copied into a local val because a delegated property cannot be smart-cast to non-null.
        val b = bitmap
        if (b != null) {
            Image(
                bitmap = b,
                contentDescription = sticker.name,
                modifier = modifier,
                contentScale = ContentScale.Fit
            )
        } else {
            // An empty Box still applies the caller's modifier, so size, background and click
            // target stay in place while decoding runs or after it fails.
            Box(modifier)
        }
    } else {
        // Any other url passes through resolveUrl before Coil loads it.
        AsyncImage(
            model = resolveUrl(stickerUrl),
            contentDescription = sticker.name,
            modifier = modifier,
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
fun StickerPackDialog(
    pack: StickerPack,
    canSave: Boolean,
    canManage: Boolean,
    saving: Boolean,
    onPick: (Sticker) -> Unit,
    onSaveAll: () -> Unit,
    onManage: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Row(horizontalArrangement = Arrangement.Start) {
                // At most one action button is shown: canManage takes precedence over canSave, and
                // with neither flag set the confirm slot is empty. Both buttons are disabled while
                // saving is true.
                when {
                    canManage -> TextButton(onClick = onManage, enabled = !saving) {
                        Text(text = "УПРАВЛЯТЬ", color = FmbColors.accent, style = MaterialTheme.typography.labelSmall)
                    }
                    canSave -> TextButton(onClick = onSaveAll, enabled = !saving) {
                        // StickerPackDialogSaveButtonText returns button content, which is invoked
                        // here with the button's RowScope as receiver.
                        StickerPackDialogSaveButtonText(saving)(this)
                    }
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("ЗАКРЫТЬ", color = FmbColors.dim) } },
        title = {
            Column {
                Text(text = pack.name, color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
                // The subtitle shows the sticker count and adds " · author" only when authorName
                // is non-blank.
                Text(
                    text = "${pack.stickers.size} стикер(ов)" +
                        (if (pack.authorName.isNotBlank()) " · ${pack.authorName}" else ""),
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        },
        text = {
            StickerGrid(
                stickers = pack.stickers,
                modifier = Modifier.heightIn(max = 300.dp),
                onPick = onPick
            )
        },
        containerColor = FmbColors.panel
    )
}

/**
 * Create-or-edit a personal sticker pack.
 * Name + the pack's stickers (the first sticker is the pack cover, set via the "★" tap)
 * + pickers to add stickers from my stickers or from photos.
 */
@Composable
fun StickerPackEditorDialog(
    title: String,
    initialName: String,
    initialStickers: List<Sticker>,
    myStickers: List<Sticker>,
    saving: Boolean,
    onSave: (name: String, stickers: List<Sticker>) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on initialName, so a new initial value from the caller discards the user's edits. The
    // same holds for the sticker list below when initialStickers changes.
    var name by remember(initialName) { mutableStateOf(initialName) }
    var stickers by remember(initialStickers) { mutableStateOf(initialStickers) }
    // Not keyed. Typing in the name field clears it, and each failed photo overwrites it.
    var error by remember { mutableStateOf("") }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // True while picked photos are converted. It disables the "ИЗ ФОТО" button so that a second
    // batch cannot start alongside the first.
    var converting by remember { mutableStateOf(false) }
    // PickMultipleVisualMedia(10) lets the user choose at most 10 images at once.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(10)
    ) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        converting = true
        // Photos are converted one after another. runCatching wraps each one, so a failed photo
        // leaves the others to be added, and the error text shows the last failure.
        scope.launch {
            uris.forEach { uri ->
                runCatching {
                    // Decoding, scaling and encoding run on the IO dispatcher. Only the state
                    // updates after it run back in the composition scope.
                    val dataUrl = withContext(Dispatchers.IO) {
                        // Non-photo types such as PNG or WebP use pngMode. That fits the whole
                        // picture and keeps transparency instead of centre-cropping.
                        val pngMode = !isPhotoLike(context, uri)
                        bitmapToDataUrl(loadSquareBitmap(context, uri, STICKER_SIZE, pngMode), pngMode)
                    }
                    // Skips a photo whose encoded data url is already in the pack, such as the
                    // same image picked twice.
                    if (stickers.none { it.url == dataUrl }) {
                        // The id combines the current time with the list size at the moment it is
                        // added, so ids differ within one batch.
                        stickers = stickers + Sticker(
                            id = "photo-${System.currentTimeMillis()}-${stickers.size}",
                            name = "",
                            url = dataUrl
                        )
                    }
                }.onFailure {
                    // The exception message is cut to 80 characters; a null message leaves just
                    // the prefix.
                    error = "не удалось добавить фото: ${it.message?.take(80) ?: ""}"
                }
            }
            // Reset only once every uri has been tried, whether it succeeded or failed.
            converting = false
        }
    }

    // My stickers not already in this pack — the "add" pool.
    val inPackUrls = stickers.map { it.url }.toSet()
    // The pool leaves out blank urls and any sticker whose url or id is already in the pack. It is
    // recomputed on every recomposition, so adding or removing a sticker updates it at once.
    val addable = myStickers.filter { mine ->
        mine.url.isNotBlank() && mine.url !in inPackUrls && stickers.none { it.id == mine.id }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    val cleanName = name.trim()
                    when {
                        // Validation order: the name comes first, then the empty-pack check. Only
                        // the trimmed name reaches onSave, along with the current order, whose
                        // first entry is the cover.
                        cleanName.isEmpty() ->
                            error = "Дай название паку"
                        stickers.isEmpty() ->
                            error = "Добавь хотя бы один стикер"
                        else -> onSave(cleanName, stickers)
                    }
                },
                enabled = !saving
            ) { StickerPackEditorSaveButtonText(saving)(this) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("ОТМЕНА", color = FmbColors.dim) }
        },
        title = { Text(title, color = FmbColors.text, style = MaterialTheme.typography.titleSmall) },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 460.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The field shows the untrimmed name; trimming happens only on save.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; error = "" },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    shape = RoundedCornerShape(0.dp),
                    placeholder = { Text("НАЗВАНИЕ ПАКА…", style = MaterialTheme.typography.bodySmall, color = FmbColors.muted) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = FmbColors.text,
                        unfocusedTextColor = FmbColors.text,
                        focusedContainerColor = FmbColors.panel2,
                        unfocusedContainerColor = FmbColors.panel2,
                        cursorColor = FmbColors.accent,
                        focusedBorderColor = FmbColors.accent,
                        unfocusedBorderColor = FmbColors.borderStrong
                    )
                )

                // Current pack — tap ★ to make a sticker the cover, × to drop it.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "В паке: ${stickers.size} · ★ превью, × убрать",
                        modifier = Modifier.weight(1f),
                        color = FmbColors.dim,
                        style = MaterialTheme.typography.labelSmall
                    )
                    Text(
                        text = if (converting) "ГОТОВЛЮ…" else "ИЗ ФОТО",
                        modifier = Modifier.clickable(enabled = !converting) {
                            // The ImageOnly filter keeps videos out of the picker.
                            photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                        color = FmbColors.accent,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Shown only for an empty pack, next to the "add from my stickers" pool below.
                if (stickers.isEmpty()) {
                    Text("Стикеров пока нет — добавь из списка ниже", color = FmbColors.muted, style = MaterialTheme.typography.bodySmall)
                }
                stickers.chunked(4).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        row.forEach { sticker ->
                            val index = stickers.indexOf(sticker)
                            // index is the sticker's position in the whole list, not in its row.
                            // Position 0 is the cover and gets a 1dp accent border; the rest get a
                            // 0.5dp plain border.
                            Box(
                                Modifier
                                    .size(64.dp)
                                    .background(FmbColors.panel2)
                                    .border(if (index == 0) 1.dp else 0.5.dp, if (index == 0) FmbColors.accent else FmbColors.border)
                            ) {
                                StickerThumb(sticker, Modifier.fillMaxSize().padding(4.dp))
                                // × removes the entry at index. If the cover is removed, the next
                                // sticker becomes the cover.
                                Text(
                                    text = "×",
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .background(Color(0xCC08080C))
                                        .clickable { stickers = stickers.toMutableList().also { it.removeAt(index) } }
                                        .padding(horizontal = 5.dp),
                                    color = FmbColors.text,
                                    style = MaterialTheme.typography.labelSmall
                                )
                                Text(
                                    text = "★",
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .background(Color(0xCC08080C))
                                        .clickable {
                                            // Move to front = cover.
                                            val rest = stickers.toMutableList(); rest.removeAt(index)
                                            // Moves the sticker to the front and keeps the others
                                            // in order. For example, [A, B, C] with ★ tapped on C
                                            // becomes [C, A, B].
                                            stickers = listOf(sticker) + rest
                                        }
                                        .padding(horizontal = 5.dp),
                                    color = if (index == 0) FmbColors.accent else FmbColors.muted,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }

                // The whole section is hidden once every one of my stickers is already in the
                // pack.
                if (addable.isNotEmpty()) {
                    Text(
                        text = "ДОБАВИТЬ ИЗ МОИХ СТИКЕРОВ",
                        color = FmbColors.dim,
                        style = MaterialTheme.typography.labelSmall
                    )
                    // A tap appends the sticker at the end, so it never replaces the cover.
                    addable.chunked(4).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            row.forEach { mine ->
                                StickerThumb(
                                    sticker = mine,
                                    modifier = Modifier
                                        .size(54.dp)
                                        .background(FmbColors.panel2)
                                        .border(0.5.dp, FmbColors.border)
                                        .clickable { stickers = stickers + mine }
                                        .padding(4.dp)
                                )
                            }
                        }
                    }
                }

                // Errors show at the bottom of the scrolling column, under the grids.
                if (error.isNotBlank()) {
                    Text(error, color = FmbColors.red, style = MaterialTheme.typography.labelSmall)
                }
            }
        },
        containerColor = FmbColors.panel
    )
}

/** Compact pack row: cover thumb + name + count. */
@Composable
fun StickerPackRow(pack: StickerPack, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(FmbColors.panel2)
                .border(0.5.dp, FmbColors.border),
            contentAlignment = Alignment.Center
        ) {
            // The cover is the first sticker. An empty pack leaves just the bordered 36dp box.
            pack.stickers.firstOrNull()?.let { StickerThumb(it, Modifier.size(32.dp)) }
        }
        Spacer(Modifier.width(9.dp))
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = pack.name,
                style = MaterialTheme.typography.bodyMedium,
                color = FmbColors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = "${pack.stickers.size} шт." +
                    (if (pack.authorName.isNotBlank()) " · ${pack.authorName}" else ""),
                style = MaterialTheme.typography.labelSmall,
                color = FmbColors.dim
            )
        }
        Spacer(Modifier.height(1.dp))
    }
}

/** Side of a sticker made from a photo, in pixels. */
internal const val STICKER_SIZE = 512

/** JPEG and HEIF pictures count as photos; anything else (PNG, WebP, GIF…) may hold transparency. */
internal fun isPhotoLike(context: Context, uri: Uri): Boolean =
    context.contentResolver.getType(uri)?.lowercase() in setOf("image/jpeg", "image/jpg", "image/heic", "image/heif")

/**
 * Loads the picture into a size×size square: a photo fills it, centre-cropped; with pngMode the
 * whole picture is fitted in and the margins stay transparent.
 */
internal fun loadSquareBitmap(context: Context, uri: Uri, size: Int, pngMode: Boolean): Bitmap {
    // MediaUtils.decodeOrientedBitmap supplies the full source bitmap that is scaled below.
    val source = MediaUtils.decodeOrientedBitmap(context, uri)
    // With pngMode, min scales the longer side to size (fit). Otherwise max scales the shorter
    // side to size (fill). For example, a 1024×512 source at size 512 gives fit 0.5 (512×256) or
    // fill 1.0 (1024×512).
    val fit = if (pngMode) min(size.toFloat() / source.width, size.toFloat() / source.height)
        else max(size.toFloat() / source.width, size.toFloat() / source.height)
    // These are the scaled dimensions before centring. In the fill case one of them exceeds size.
    val w = source.width * fit
    val h = source.height * fit
    // ARGB_8888 has an alpha channel, and a new bitmap starts fully transparent, so fit mode
    // leaves transparent margins.
    val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    // A null source rect draws the whole source into a rect centred on the square. For 1024×512:
    // fit gives y 128–384 with empty bands above and below, and fill gives x -256–768, so the
    // sides are cropped. FILTER_BITMAP_FLAG smooths the scaling.
    Canvas(out).drawBitmap(source, null, RectF((size - w) / 2, (size - h) / 2, (size + w) / 2, (size + h) / 2), Paint(Paint.FILTER_BITMAP_FLAG))
    // The source is recycled once drawn, so only the returned square stays alive for the caller.
    source.recycle()
    return out
}
