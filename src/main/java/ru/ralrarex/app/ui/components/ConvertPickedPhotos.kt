/*
 * Converts picked photo URIs to stickers off the calling thread, appends them to the shared list
 * and ends the converting state.
 */
package ru.ralrarex.app.ui.components

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.ralrarex.app.data.Sticker

suspend fun convertPickedPhotos(uris: List<Uri>, context: Context, items: MutableState<List<Sticker>>, converting: MutableState<Boolean>, error: MutableState<String>) {
    val converted = withContext(Dispatchers.IO) { stickersFromPhotos(uris, context) }
    items.value = items.value + converted
    converting.value = false
    // An empty result, even from an empty URI list, sets an error.
    if (converted.isEmpty()) error.value = "Не удалось сделать стикеры из фото"
}
