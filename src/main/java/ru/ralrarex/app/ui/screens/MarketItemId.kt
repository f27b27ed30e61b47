/*
 * Gives a market item's id as a reusable function object.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.MarketItem

internal object MarketItemId : (MarketItem) -> String {
    override fun invoke(it: MarketItem): String = it.id
}
