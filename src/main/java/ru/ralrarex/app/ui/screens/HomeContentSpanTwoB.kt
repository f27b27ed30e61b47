/*
 * Behaves like HomeContentSpanTwo: every grid item it is applied to spans two columns, whatever
 * the scope.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class HomeContentSpanTwoB : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(2)
}
