/*
 * Renders the profile's files section header, labelled with the number of pinned shared files.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import ru.ralrarex.app.data.SharedFile
import ru.ralrarex.app.ui.components.FmbSectionHeader

@Composable
fun LazyItemScope.ProfileFilesHeaderItem(pinned: List<SharedFile>) {
    FmbSectionHeader("Файлы · ${pinned.size}")
}
