/*
 * Data holder for a sticker pack; author name defaults to empty.
 */
package ru.ralrarex.app.ui.components

import ru.ralrarex.app.data.Sticker

data class StickerPack(
    val id: String,
    val name: String,
    val stickers: List<Sticker>,
    val authorName: String = ""
)
