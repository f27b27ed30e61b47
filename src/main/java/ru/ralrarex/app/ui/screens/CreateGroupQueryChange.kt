/*
 * Search-query change handler that just stores each new value and leaves the error state
 * unchanged.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class CreateGroupQueryChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setCreateGroupQuery(query, value)
    }
}
