/*
 * Wraps the request to put one inventory item on the market as a no-argument callback, passing the
 * screen's shared message, loading, data and error states to the common action helper.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.MarketBootstrap
import ru.ralrarex.app.data.MarketItem

internal class ListSkinAction(
    private val item: MarketItem,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val message: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val data: MutableState<MarketBootstrap?>,
    private val error: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Sends the item id as inventoryId and its bot price, converted to a decimal string, under
        // the list_skin action together with the success text.
        action(
            scope,
            vm,
            message,
            loading,
            data,
            error,
            "list_skin",
            mapOf("inventoryId" to item.id, "price" to item.botPrice.toString()),
            "Лот выставлен на рынок",
        )
    }
}
