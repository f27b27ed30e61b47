package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Keeps untrimmed text; SaveCommunityClick trims it when saving.
 */
internal fun DescriptionChanged(description: MutableState<String>): (String) -> Unit = { description.value = it }
