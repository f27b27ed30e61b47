/*
 * Supplies the lazy list content for shared files as a function object. Each file becomes a card
 * whose open action resolves the file's url and opens it with the URI handler.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.platform.UriHandler
import ru.ralrarex.app.data.SharedFile
import ru.ralrarex.app.ui.components.resolveUrl

// Список файлов: каждый файл в отдельной карточке, ключ — id файла.
internal class FilesListContent(
    private val files: List<SharedFile>,
    private val uriHandler: UriHandler,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val list = files
        val handler = uriHandler
        scope.items(
            list,
            key = { file -> file.id },
        ) { file ->
            SharedFileCard(file, onOpen = { handler.openUri(resolveUrl(file.url)) })
        }
    }
}
