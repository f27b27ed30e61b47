/*
 * Settings action that hands onNeedAuth, the current user state and a navigation to the settings
 * route to requireAuth.
 */
package ru.ralrarex.app

import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User

internal class SettingsAuthAction(
    private val navController: NavHostController,
    private val onNeedAuth: () -> Unit,
    private val user: State<User?>,
) : () -> Unit {
    override fun invoke() {
        requireAuth(onNeedAuth, user, NavigateToSettings(navController))
    }
}
