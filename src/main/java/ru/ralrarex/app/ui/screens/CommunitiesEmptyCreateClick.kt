package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Same effect as CommunitiesCreateClick: it raises the flag and never lowers it.
 */
internal class CommunitiesEmptyCreateClick(private val showCreate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showCreate.value = true }
}
