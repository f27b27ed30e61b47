/*
 * Builds a new sticker pack from a name and a sticker list, appends it to the current user's
 * stickers and saves them through the view model in a coroutine. The stickerPackSaving flag is set
 * before the launch and cleared on both outcomes. Success also closes createPackOpen and clears
 * error. Failure writes the exception message, or a fallback text, into error.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Sticker
import ru.ralrarex.app.data.User

internal class StickerPackCreateAction(
    private val scope: CoroutineScope,
    private val me: State<User?>,
    private val stickerPackSaving: MutableState<Boolean>,
    private val vm: AppViewModel,
    private val createPackOpen: MutableState<Boolean>,
    private val error: MutableState<String>,
) : (String, List<Sticker>) -> Unit {
    override fun invoke(packName: String, items: List<Sticker>) {
        val packId = "pack-${System.currentTimeMillis()}"
        val now = System.currentTimeMillis()
        // Each sticker gets an id made of the pack id, its position and its URL hash, such as
        // st-<packId>-0-<hash> for the first one. When no user is loaded, the author stays the
        // sticker's own.
        val newPack = items.mapIndexed { index, sticker ->
            sticker.copy(
                id = "st-${packId}-${index}-${sticker.url.hashCode()}",
                packId = packId,
                packName = packName,
                authorId = me.value?.id ?: sticker.authorId,
                createdAt = now,
            )
        }
        stickerPackSaving.value = true
        scope.launch {
            vm.saveMyStickers((me.value?.stickers ?: emptyList()) + newPack)
                .onSuccess {
                    stickerPackSaving.value = false
                    createPackOpen.value = false
                    error.value = ""
                }
                .onFailure {
                    stickerPackSaving.value = false
                    error.value = it.message ?: "Не удалось создать пак"
                }
        }
    }
}
