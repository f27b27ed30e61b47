/*
 * Renders the chat screen for a back-stack entry. It reads the peer from the route arguments and
 * wires the back and profile navigation to the shared controller.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.ralrarex.app.ui.screens.ChatScreen

/** Чат с собеседником из аргумента маршрута `peer`. */
internal class ChatContent(
    private val vm: AppViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing bundle or argument gives an empty peer. Otherwise the value is
        // percent-decoded, so "a%20b" becomes "a b".
        val peer = entry.arguments?.getString("peer")?.let { Uri.decode(it) } ?: ""
        ChatScreen(vm, peer, ChatBackAction(navController), ChatProfileNavigator(navController))
    }
}
