/*
 * Shows the app bottom bar only when showBottom is set. It builds the bar's items from the current
 * bottomRoutes list and passes the route and unread count through.
 */
package ru.ralrarex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User

internal class MainBottomBarContent(
    private val showBottom: Boolean,
    private val route: String,
    private val unread: Int,
    private val bottomRoutes: MutableState<List<String>>,
    private val onNeedAuth: () -> Unit,
    private val user: State<User?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke() {
        // Reading bottomRoutes.value during composition makes this recompose when that state
        // changes. When showBottom is false, nothing is drawn.
        if (showBottom) AppBottomBar(
            bottomItems(bottomRoutes.value), route, unread,
            MainNavTargetAction(onNeedAuth, user, navController),
            RequireAuthAction(navController, onNeedAuth, user)
        )
    }
}
