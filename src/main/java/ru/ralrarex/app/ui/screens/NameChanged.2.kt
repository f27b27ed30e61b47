package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores raw input; SaveCommunityClick trims it only when saving.
 */
internal fun NameChanged(name: MutableState<String>): (String) -> Unit = { name.value = it }
