/*
 * Writes each new value into query, replacing the old text as given.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CommunitiesQueryChange(private val query: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) { query.value = value }
}
