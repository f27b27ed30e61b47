/*
 * Copies each edited bio text into the bio state untrimmed, and the save action trims it later.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EditProfileBioChange(
    private val bio: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        bio.value = it
    }
}
