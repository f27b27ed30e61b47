/*
 * Text-change handler for the group name that stores each new value and clears any validation
 * error.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

private class CreateGroupNameChange(
    private val name: MutableState<String>,
    private val error: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setCreateGroupName(name, value); setCreateGroupError(error, "")
    }
}
