/*
 * Bottom-bar action routed through requireAuth with onNeedAuth, the user state and a navigation to
 * createPost. This is the same call that CreatePostAuthAction makes.
 */
package ru.ralrarex.app

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User

/** Второе действие нижней панели, выполняемое через [requireAuth]. */
internal class RequireAuthAction(
    private val navController: NavHostController,
    private val onNeedAuth: () -> Unit,
    private val user: State<User?>,
) : () -> Unit {
    override fun invoke() {
        requireAuth(onNeedAuth, user, NavigateToCreatePost(navController))
    }
}
