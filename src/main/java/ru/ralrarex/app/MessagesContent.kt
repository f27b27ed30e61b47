/*
 * Shows the messages destination only when a user is signed in; otherwise it calls the auth
 * callback. MessagesScreen's chat requests become "chat/<peer>" routes. Because userState is read
 * during composition, a change of user recomposes this and switches branches.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.data.User
import ru.ralrarex.app.ui.screens.MessagesScreen

internal class MessagesContent(
    private val onNeedAuth: () -> Unit,
    private val vm: AppViewModel,
    private val userState: State<User?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val user = userState.value
        if (user == null) {
            // Keyed on Unit, the effect calls onNeedAuth once while this branch stays composed,
            // not on every recomposition.
            LaunchedEffect(Unit) {
                onNeedAuth()
            }
        } else {
            MessagesScreen(vm = vm, onOpenChat = { peer -> navController.navigate("chat/${Uri.encode(peer)}") })
        }
    }
}
