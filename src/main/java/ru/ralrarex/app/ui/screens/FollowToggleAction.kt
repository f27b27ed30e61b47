/*
 * Toggles whether the signed-in user follows the target by saving their profile with an updated
 * following collection.
 */
package ru.ralrarex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.ralrarex.app.AppViewModel
import ru.ralrarex.app.data.User

internal class FollowToggleAction(
    private val following: Boolean,
    private val target: User,
    private val scope: CoroutineScope,
    private val meState: State<User?>,
    private val followErrorState: MutableState<String>,
    private val vm: AppViewModel
) : () -> Unit {
    override fun invoke() {
        // Without a signed-in user, nothing is saved and a sign-in prompt is shown.
        val user = meState.value ?: run {
            followErrorState.value = "Войдите в аккаунт, чтобы подписаться"
            return
        }
        // If already following, the target id is removed; otherwise it is added.
        val nextFollowing = if (following) user.following - target.id else user.following + target.id
        scope.launch {
            // A failed save shows its message, or a generic fallback.
            vm.saveProfile(user.copy(following = nextFollowing)).onFailure { error ->
                followErrorState.value = error.message ?: "Ошибка"
            }
        }
    }
}
