/*
 * A callable that navigates to "chat/<peer>", URI-encoding the peer so it fits one route segment.
 */
package ru.ralrarex.app

import android.net.Uri
import androidx.navigation.NavHostController

internal class OpenChatAction(
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(peer: String) {
        navController.navigate("chat/${Uri.encode(peer)}")
    }
}
