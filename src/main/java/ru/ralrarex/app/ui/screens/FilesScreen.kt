/*
 * Shows the community's shared files from the view model state, with a search box, an upload path
 * and a dialog for adding links. The list comes from `state.sharedFiles` and is filtered by the
 * query before it reaches the `LazyColumn`. An upload goes from the system content picker to
 * `readPickedFile` (a data: URL of at most 20 MiB), and only on success to `vm.addSharedFile`
 * (`addPickedFile`); a link goes through `addLinkFile`. Both that path and the link dialog
 * need a non-null `currentUser`. Any failure message goes into the shared `error` state, which is
 * drawn in red above the list.
 */
package ru.ralrarex.app.ui.screens

import android.net.Uri
import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.SharedFile
import ru.ralrarex.app.ui.components.FmbBadge
import ru.ralrarex.app.ui.components.FmbBackground
import ru.ralrarex.app.ui.components.FmbButton
import ru.ralrarex.app.ui.components.FmbCard
import ru.ralrarex.app.ui.components.FmbEmpty
import ru.ralrarex.app.ui.components.FmbPageHeader
import ru.ralrarex.app.ui.components.FmbTextField
import ru.ralrarex.app.ui.components.formatDate
import ru.ralrarex.app.ui.components.resolveUrl
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * Collects the view model's state and current user as Compose state, so the screen recomposes
 * whenever either flow emits. Query, dialog, busy and error flags are held with `remember`.
 */
@Composable
fun FilesScreen(vm: AppViewModel, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    val user by vm.currentUser.collectAsState()
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val uriHandler = LocalUriHandler.current
    var query by remember { mutableStateOf("") }
    var showAdd by remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    // An empty string means there is no error; the red message is drawn only when this is
    // non-blank.
    var error by remember { mutableStateOf("") }

    // A null state or a null file list both become an empty list, which leads to the empty
    // placeholder.
    val allFiles = state?.sharedFiles.orEmpty()
    // Case-insensitive search by name or caption
    val files = remember(allFiles, query) {
        if (query.isBlank()) allFiles else allFiles.filter {
            it.name.lowercase().contains(query.lowercase()) ||
                it.caption.lowercase().contains(query.lowercase())
        }
    }

    // `GetContent` returns a null uri when the user backs out, and that case ends quietly. Without
    // a current user the picked file is dropped before any upload starts.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        val u = user ?: return@rememberLauncherForActivityResult
        scope.launch {
            // While `busy` is true the "+" button is disabled. It is reset right after the file is
            // read, so the button is enabled again before `addSharedFile` finishes.
            // The record is saved only after a successful read, with an empty caption. A failure in
            // either step sets `error`.
            addPickedFile(busy, ctx, uri, u, vm) { error = it }
        }
    }

    FmbBackground {
        Column(Modifier.fillMaxSize()) {
            FmbPageHeader(
                title = "ФАЙЛЫ",
                subtitle = "Общие файлы и ссылки сообщества.",
            )
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FmbTextField(
                    query,
                    { query = it },
                    "Поиск файлов",
                    Modifier.weight(1f),
                )
                FmbButton("+", onClick = { showAdd = true }, enabled = !busy.value)
            }
            Spacer(Modifier.height(8.dp))
            if (error.isNotBlank()) {
                Text(
                    error,
                    color = FmbColors.red,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 12.dp),
                )
            }
            // This placeholder also appears when the search matches nothing. Its action opens the
            // picker for any MIME type.
            if (files.isEmpty()) {
                FmbEmpty(
                    text = "Файлов пока нет",
                    actionText = "Загрузить файл",
                    onAction = { picker.launch("*/*") },
                )
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Items are keyed by id so rows keep their identity while filtering.
                    // `LazyColumn` requires these keys to be unique. A file with a blank url does
                    // nothing when opened; a server path is opened on the current server.
                    items(files, key = { it.id }) { file ->
                        SharedFileCard(file, onOpen = {
                            if (file.url.isNotBlank()) uriHandler.openUri(resolveUrl(file.url))
                        })
                    }
                }
            }
        }
    }

    if (showAdd) {
        AddFileDialog(
            onDismiss = { showAdd = false },
            onPickFile = {
                showAdd = false
                picker.launch("*/*")
            },
            onCreateLink = { name, url, caption ->
                val u = user ?: return@AddFileDialog
                showAdd = false
                scope.launch {
                    addLinkFile(vm, name, caption, url.trim(), u) { error = it }
                }
            },
        )
    }
}

/**
 * One shared file or link: name, caption, author, date and size. A tap opens it.
 */
@Composable
internal fun SharedFileCard(file: SharedFile, onOpen: () -> Unit) {
    FmbCard(Modifier.clickable(onClick = onOpen)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            FmbBadge(if (file.type == "link") "ссылка" else "файл", file.type == "link")
            Spacer(Modifier.width(8.dp))
            Text(file.name.ifBlank { "Без названия" }, color = FmbColors.text, style = MaterialTheme.typography.titleSmall)
        }
        if (file.caption.isNotBlank()) {
            Text(file.caption, color = FmbColors.muted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
        }
        // A link has no size, so only the author and the date are shown for it.
        val size = if (file.size > 0) " · " + Formatter.formatShortFileSize(LocalContext.current, file.size) else ""
        Text("${file.authorName} · ${formatDate(file.timestamp)}$size", color = FmbColors.dim,
            style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 6.dp))
    }
}

/**
 * Holds its own field state. It is composed only while `showAdd` is true, so the fields start
 * empty each time it opens. Save hands the raw values to `onCreateLink` without checking them, and
 * the caller closes the dialog.
 */
@Composable
private fun AddFileDialog(
    onDismiss: () -> Unit,
    onPickFile: () -> Unit,
    onCreateLink: (String, String, String) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    var caption by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onCreateLink(name, url, caption) }) { Text("Сохранить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Закрыть") }
        },
        title = { Text("Добавить файл") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The upload button goes through `onPickFile`, which closes the dialog before
                // launching the picker.
                FmbButton("Загрузить файл с устройства", onPickFile, Modifier.fillMaxWidth(), true)
                Text(
                    "Или добавь ссылку",
                    color = FmbColors.muted,
                    style = MaterialTheme.typography.labelMedium,
                )
                FmbTextField(name, { name = it }, "Название")
                FmbTextField(url, { url = it }, "Ссылка http(s)")
                FmbTextField(caption, { caption = it }, "Описание")
            }
        },
        containerColor = FmbColors.panel,
    )
}
