/*
 * Orders skin catalog items by price, highest first, and equal prices return 0.
 */
package ru.ralrarex.app.ui.screens

import ru.ralrarex.app.data.SkinCatalogItem

internal class PriceDescendingComparator : Comparator<SkinCatalogItem> {
    override fun compare(
        a: SkinCatalogItem,
        b: SkinCatalogItem,
    ): Int =
        if (b.price > a.price) {
            1
        } else {
            if (b.price < a.price) -1 else 0
        }
}
