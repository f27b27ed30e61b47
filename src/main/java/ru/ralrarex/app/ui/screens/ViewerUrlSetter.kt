/*
 * Callback that writes the received URL into the shared viewer state.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ViewerUrlSetter(
    private val viewer: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        viewer.value = url
    }
}
