/*
 * String callback that accepts a key and does nothing with it.
 */
package ru.ralrarex.app.ui.screens

private class NavigationProfileNoOp : (String) -> Unit {
    override fun invoke(key: String) {}
}
