/*
 * Returns a composable lambda for a lazy-list item that shows a dim small heading for the people
 * section.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.theme.FmbColors

/**
 * The heading reads people.size when it composes, so an empty list shows 0.
 */
@Suppress("FunctionName")
fun PeopleHeader(people: List<User>): @Composable LazyItemScope.() -> Unit = {
    Text(
        "ЛЮДИ · ${people.size}",
        style = MaterialTheme.typography.labelSmall,
        color = FmbColors.dim,
    )
}
