/*
 * Writes each new string it receives into forwardQuery, as a change callback.
 */
package ru.ralrarex.app.ui.screens

internal class ForwardQueryChange(
    private val forwardQuery: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        forwardQuery.value = it
    }
}
