/*
 * Thin getters and setters over the create-group dialog's MutableState holders. Each one reads or
 * writes the value of the holder it is given and keeps no state of its own, so the caller chooses
 * which holder is touched. A write to a holder's value makes Compose recompose whatever read it.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

// Read and write the create-group dialog's state holders for the CreateGroup* pieces.
internal fun createGroupBusy(state: MutableState<Boolean>): Boolean = state.value
internal fun createGroupName(state: MutableState<String>): String = state.value
internal fun createGroupSelected(state: MutableState<Set<String>>): Set<String> = state.value
internal fun setCreateGroupBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setCreateGroupError(state: MutableState<String>, value: String) { state.value = value }
internal fun setCreateGroupName(state: MutableState<String>, value: String) { state.value = value }
internal fun setCreateGroupQuery(state: MutableState<String>, value: String) { state.value = value }
internal fun setCreateGroupSelected(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }
