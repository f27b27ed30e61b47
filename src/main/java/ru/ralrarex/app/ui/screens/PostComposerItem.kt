/*
 * List item that shows CommunityPostComposer for the captured community, with the shared
 * EmptyAction as its third argument.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community

internal class PostComposerItem(private val vm: AppViewModel, private val community: Community) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    CommunityPostComposer(vm, community, EmptyAction)
  }
}
