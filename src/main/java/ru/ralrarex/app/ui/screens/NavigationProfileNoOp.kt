package ru.ralrarex.app.ui.screens

/**
 * Callback that ignores the key it is given; invoking it has no effect.
 */
private class NavigationScreenStringNoOp1 : (String) -> Unit {
    override fun invoke(key: String) {}
}
