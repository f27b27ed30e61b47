/*
 * Click handler bound to one color string. Invoking it stores that color as the border color.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EditProfileColorSelect(
    private val color: String,
    private val borderColor: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        borderColor.value = color
    }
}
