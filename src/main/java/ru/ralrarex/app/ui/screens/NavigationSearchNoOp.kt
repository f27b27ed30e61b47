/*
 * String callback that accepts a key and ignores it.
 */
package ru.ralrarex.app.ui.screens

internal class NavigationSearchNoOp : (String) -> Unit {
    override fun invoke(key: String) {}
}
