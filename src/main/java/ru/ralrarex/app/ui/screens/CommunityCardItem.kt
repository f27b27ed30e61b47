/*
 * Renders one community as a card in a lazy list. The constructor captures everything the card
 * needs, and invoke wraps CommunityCardContent in FmbCard, forwarding each value unchanged.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.Community
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.components.FmbCard

internal class CommunityCardItem(private val community: Community,
                                private val myRole: String?,
                                private val isMember: Boolean,
                                private val me: State<User?>,
                                private val actionError: MutableState<String?>,
                                private val scope: CoroutineScope,
                                private val vm: AppViewModel) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Arguments follow the constructor's field order. me stays a State holder, so
    // CommunityCardContent reads its value, not this class.
    FmbCard { CommunityCardContent(
      community,
      myRole,
      isMember,
      me,
      actionError,
      scope,
      vm
    ) }
  }
}
