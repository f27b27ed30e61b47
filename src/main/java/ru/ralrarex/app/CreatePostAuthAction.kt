/*
 * Create-post action that passes onNeedAuth, the current user state and a navigation to the
 * createPost route into requireAuth.
 */
package ru.ralrarex.app

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User

internal class CreatePostAuthAction(
    private val navController: NavHostController,
    private val onNeedAuth: () -> Unit,
    private val user: State<User?>,
) : () -> Unit {
    override fun invoke() {
        requireAuth(onNeedAuth, user, NavigateToCreatePost(navController))
    }
}
