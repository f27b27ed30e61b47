/*
 * Handles a navigation target string. When the target is "profile" and no user is set, onNeedAuth
 * is called instead of navigating. Every other target goes to mainNavGo.
 */
package ru.ralrarex.app

import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User

internal class MainNavTargetAction(
    private val onNeedAuth: () -> Unit,
    private val user: androidx.compose.runtime.State<User?>,
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(target: String) {
        if (target == "profile" && user.value == null) onNeedAuth()
        else mainNavGo(navController, target)
    }
}
