/*
 * Returns a text-change callback that stores each new value in query.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
fun SearchQueryChange(query: MutableState<String>): (String) -> Unit = { query.value = it }
