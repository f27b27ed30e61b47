/*
 * Sets showCreate to true on each call; nothing here sets it back to false.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CommunitiesCreateClick(private val showCreate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showCreate.value = true }
}
