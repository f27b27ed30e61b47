/*
 * Replaces an existing pack's stickers with an edited list and saves the result through the view
 * model in a coroutine. It drops each of the user's stickers whose packId equals pack.id, rebuilds
 * the edited items under that same id, and saves the remaining stickers plus the rebuilt ones.
 * stickerPackSaving is set before the launch and cleared on both outcomes. Success nulls
 * packEditor and clears error, and failure shows the message or a fallback text.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.StickerPack

internal class StickerPackSaveAction(
    private val scope: CoroutineScope,
    private val me: State<User?>,
    private val pack: StickerPack,
    private val stickerPackSaving: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val packEditor: MutableState<StickerPack?>,
    private val error: MutableState<String>,
) : (String, List<Sticker>) -> Unit {
    override fun invoke(packName: String, items: List<Sticker>) {
        // Removing the old pack first means stickers deleted in the editor are not kept after the
        // save.
        val own = (me.value?.stickers ?: emptyList()).filterNot { it.packId == pack.id }
        val now = System.currentTimeMillis()
        val updated = items.mapIndexed { index, sticker ->
            sticker.copy(
                id = "st-${pack.id}-${index}-${sticker.url.hashCode()}",
                packId = pack.id,
                packName = packName,
                authorId = me.value?.id ?: sticker.authorId,
                createdAt = now,
            )
        }
        stickerPackSaving.value = true
        scope.launch {
            vm.saveMyStickers(own + updated)
                .onSuccess {
                    stickerPackSaving.value = false
                    packEditor.value = null
                    error.value = ""
                }
                .onFailure {
                    stickerPackSaving.value = false
                    error.value = it.message ?: "Не удалось сохранить пак"
                }
        }
    }
}
